<?xml version="1.0" encoding="UTF-8"?>
<!--
  Filtre appliqué à chaque dossier avant son stockage : copie le dossier et
  inscrit sur chaque code de domaine son libellé tiré du référentiel des constantes.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="no"/>
  <xsl:param name="referentiel"/>
  <xsl:variable name="constantes" select="document(concat('file://', $referentiel, '.xml'))/constantes"/>

  <xsl:template match="programCode[@codeSet = 'domaine']">
    <xsl:variable name="code" select="normalize-space(.)"/>
    <programCode codeSet="domaine" lib="{$constantes/lov[@code = 'domaine']/data[@code = $code]/value}">
      <xsl:value-of select="$code"/>
    </programCode>
  </xsl:template>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
