<?xml version="1.0" encoding="UTF-8"?>
<!-- Dossier -> formation complète : tous les programmes et cours du dossier, sans les méta-données. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="no"/>

  <xsl:template match="/">
    <CDM>
      <xsl:copy-of select="/CDM/program | /CDM/course"/>
    </CDM>
  </xsl:template>
</xsl:stylesheet>
