<?xml version="1.0" encoding="UTF-8"?>
<!-- Source des structures (sof-structures) -> orgUnit CDM de l'établissement et de ses composantes. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="yes"/>

  <xsl:template match="/">
    <CDM>
      <xsl:for-each select="//etablissement">
        <orgUnit id="{@rne}">
          <orgUnitID><xsl:value-of select="@rne"/></orgUnitID>
          <orgUnitName><text><xsl:value-of select="normalize-space(libelle)"/></text></orgUnitName>
          <orgUnitAcronym><xsl:value-of select="@sigle"/></orgUnitAcronym>
          <webLink><href><xsl:value-of select="normalize-space(web)"/></href></webLink>
          <contacts><contactData><adr><extadr><xsl:value-of select="normalize-space(adresse)"/></extadr></adr></contactData></contacts>
          <xsl:for-each select="composante">
            <orgUnit id="{@code}">
              <orgUnitID><xsl:value-of select="@code"/></orgUnitID>
              <orgUnitName><text><xsl:value-of select="normalize-space(libelle)"/></text></orgUnitName>
            </orgUnit>
          </xsl:for-each>
        </orgUnit>
      </xsl:for-each>
    </CDM>
  </xsl:template>
</xsl:stylesheet>
