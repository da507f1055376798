<?xml version="1.0" encoding="UTF-8"?>
<!--
  Fusion de listes de valeurs (lovs-sof/lov-sof) dans les constantes lues depuis referentiel.xml :
  une lov de même code et de même langue est remplacée, une nouvelle est ajoutée.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="no"/>
  <xsl:param name="referentiel"/>
  <xsl:variable name="lovs" select="/lovs-sof/lov-sof"/>
  <xsl:variable name="constantes" select="document(concat('file://', $referentiel, '.xml'))/constantes"/>

  <xsl:template match="/">
    <constantes>
      <xsl:copy-of select="$constantes/@*"/>
      <xsl:for-each select="$constantes/node()">
        <xsl:variable name="code" select="@code"/>
        <xsl:variable name="lang" select="@lang"/>
        <xsl:if test="not(self::lov and $lovs[@code = $code and @lang = $lang])">
          <xsl:copy-of select="."/>
        </xsl:if>
      </xsl:for-each>
      <xsl:for-each select="$lovs">
        <lov code="{@code}" lib="{@lib}" lang="{@lang}">
          <xsl:for-each select="data">
            <data code="{@code}"><value><xsl:value-of select="value"/></value></data>
          </xsl:for-each>
        </lov>
      </xsl:for-each>
    </constantes>
  </xsl:template>
</xsl:stylesheet>
