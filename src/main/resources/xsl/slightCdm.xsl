<?xml version="1.0" encoding="UTF-8"?>
<!-- Dossier -> forme allégée : la formation de tête et le nom de ses parcours, sous une racine CDM. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="no"/>

  <xsl:template match="/">
    <CDM>
      <xsl:for-each select="/CDM/program[@id = /CDM/@id]">
        <program id="{@id}">
          <xsl:copy-of select="programName | programCode | programDescription"/>
          <xsl:for-each select="/CDM/program[@id != /CDM/@id]">
            <subProgram id="{@id}">
              <xsl:copy-of select="programName"/>
            </subProgram>
          </xsl:for-each>
        </program>
      </xsl:for-each>
    </CDM>
  </xsl:template>
</xsl:stylesheet>
