<?xml version="1.0" encoding="UTF-8"?>
<!-- Constantes -> ensembles OAI : un set par domaine de formation. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="no"/>

  <xsl:template match="/">
    <ListSets>
      <xsl:for-each select="/constantes/lov[@code = 'domaine']/data">
        <set>
          <setSpec><xsl:value-of select="@code"/></setSpec>
          <setName><xsl:value-of select="value"/></setName>
        </set>
      </xsl:for-each>
    </ListSets>
  </xsl:template>
</xsl:stylesheet>
