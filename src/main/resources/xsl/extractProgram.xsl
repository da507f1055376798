<?xml version="1.0" encoding="UTF-8"?>
<!--
  Découpe d'un document CDM (sans espace de noms) en dossiers.
  cmd = extractMentionIDs  : /IDs/ID de chaque formation de tête (programme qu'aucun autre ne référence)
        extractDossier     : le dossier de la formation ID (racine CDM/@id, metaData, programmes, cours)
        extractOaiIDs      : les identifiants des enregistrements OAI d'un dossier (formation et parcours)
        extractCourseIDs   : les cours d'un dossier
        extractParcoursIDs : les parcours d'un dossier
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="no"/>
  <xsl:param name="cmd"/>
  <xsl:param name="ID"/>
  <xsl:param name="referentiel"/>

  <xsl:template match="/">
    <xsl:choose>
      <xsl:when test="$cmd = 'extractMentionIDs'">
        <IDs>
          <xsl:for-each select="//program[not(@id = //refProgram/@ref)]">
            <ID><xsl:value-of select="@id"/></ID>
          </xsl:for-each>
        </IDs>
      </xsl:when>
      <xsl:when test="$cmd = 'extractDossier'">
        <xsl:variable name="top" select="//program[@id = $ID]"/>
        <xsl:variable name="sub" select="//program[@id = $top//refProgram/@ref]"/>
        <xsl:variable name="programs" select="$top | $sub | //program[@id = $sub//refProgram/@ref]"/>
        <CDM id="{$ID}">
          <metaData/>
          <xsl:apply-templates select="$programs"/>
          <xsl:apply-templates select="//course[@id = $programs//refCourse/@ref]"/>
        </CDM>
      </xsl:when>
      <xsl:when test="$cmd = 'extractOaiIDs'">
        <IDs>
          <xsl:for-each select="/CDM/program">
            <ID><xsl:value-of select="@id"/></ID>
          </xsl:for-each>
        </IDs>
      </xsl:when>
      <xsl:when test="$cmd = 'extractCourseIDs'">
        <IDs>
          <xsl:for-each select="/CDM/course">
            <ID><xsl:value-of select="@id"/></ID>
          </xsl:for-each>
        </IDs>
      </xsl:when>
      <xsl:when test="$cmd = 'extractParcoursIDs'">
        <IDs>
          <xsl:for-each select="/CDM/program[@id != /CDM/@id]">
            <ID><xsl:value-of select="@id"/></ID>
          </xsl:for-each>
        </IDs>
      </xsl:when>
      <xsl:otherwise>
        <IDs/>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
