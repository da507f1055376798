<?xml version="1.0" encoding="UTF-8"?>
<!-- Squelette d'une page : la racine CDM et son emplacement de méta-données (metaDataLocation). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="no"/>
  <xsl:param name="lang" select="'fr'"/>
  <xsl:param name="metaDataLocation"/>

  <xsl:template match="/">
    <CDM lang="{$lang}">
      <metaData/>
    </CDM>
  </xsl:template>
</xsl:stylesheet>
