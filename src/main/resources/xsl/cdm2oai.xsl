<?xml version="1.0" encoding="UTF-8"?>
<!--
  Enregistrement OAI du programme oid (formation ou parcours) d'un dossier.
  Un seul <header> (la suppression le réécrit en <header status="deleted">), puis un bloc
  par format, chacun déclarant ses espaces de noms sur sa propre balise ouvrante :
  oai_dc:dc, oai_cdm:cdm et cdm:CDM (découpés par les crosswalks).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="no"/>
  <xsl:param name="referentiel"/>
  <xsl:param name="oid"/>
  <xsl:param name="type"/>
  <xsl:param name="dateCreation"/>
  <xsl:param name="codAnu"/>
  <xsl:param name="url"/>

  <xsl:variable name="constantes" select="document(concat('file://', $referentiel, '.xml'))/constantes"/>
  <xsl:variable name="top" select="/CDM/program[@id = /CDM/@id]"/>
  <xsl:variable name="element" select="/CDM/*[@id = $oid]"/>
  <xsl:variable name="titre" select="normalize-space($element/programName/text)"/>
  <xsl:variable name="description" select="normalize-space($element/programDescription/text)"/>
  <xsl:variable name="domaine" select="normalize-space($top/programCode[@codeSet = 'domaine'])"/>

  <xsl:template match="/">
    <record>
      <header>
        <identifier><xsl:value-of select="concat('oai:univ-demo.example:', $codAnu, '/', $oid)"/></identifier>
        <datestamp><xsl:value-of select="$dateCreation"/></datestamp>
        <xsl:if test="$domaine != ''">
          <setSpec><xsl:value-of select="$domaine"/></setSpec>
        </xsl:if>
      </header>
      <metadata>
        <oai_dc:dc xmlns:oai_dc="http://www.openarchives.org/OAI/2.0/oai_dc/" xmlns:dc="http://purl.org/dc/elements/1.1/" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:schemaLocation="http://www.openarchives.org/OAI/2.0/oai_dc/ http://www.openarchives.org/OAI/2.0/oai_dc.xsd">
          <dc:title><xsl:value-of select="$titre"/></dc:title>
          <dc:description><xsl:value-of select="$description"/></dc:description>
          <dc:subject><xsl:value-of select="$constantes/lov[@code = 'domaine']/data[@code = $domaine]/value"/></dc:subject>
          <dc:publisher><xsl:value-of select="$constantes/universite"/></dc:publisher>
          <dc:type>formation</dc:type>
          <dc:language>fr</dc:language>
          <dc:identifier><xsl:value-of select="concat($url, '/ws?_cmd=getFormation&amp;_oid=', /CDM/@id, '&amp;_codAnuProgram=', $codAnu)"/></dc:identifier>
        </oai_dc:dc>
        <oai_cdm:cdm xmlns:oai_cdm="http://www.univ-virtuelle.fr/XMLSchema/OAI/oai_cdm/2006/" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:schemaLocation="http://www.univ-virtuelle.fr/XMLSchema/OAI/oai_cdm/2006/ http://formations.example/cdm/schemas/OAI/oai_cdm-v1.0.xsd">
          <oai_cdm:formation id="{$oid}" type="{$type}" codAnu="{$codAnu}">
            <oai_cdm:intitule><xsl:value-of select="$titre"/></oai_cdm:intitule>
            <oai_cdm:domaine><xsl:value-of select="$domaine"/></oai_cdm:domaine>
            <oai_cdm:resume><xsl:value-of select="$description"/></oai_cdm:resume>
            <xsl:if test="$oid != /CDM/@id">
              <oai_cdm:formationParente><xsl:value-of select="/CDM/@id"/></oai_cdm:formationParente>
            </xsl:if>
          </oai_cdm:formation>
        </oai_cdm:cdm>
        <cdm:CDM xmlns:cdm="http://cdm-fr.fr/2011/CDM">
          <xsl:apply-templates select="$element | /CDM/course[@id = $element//refCourse/@ref]" mode="cdm"/>
        </cdm:CDM>
      </metadata>
    </record>
  </xsl:template>

  <xsl:template match="*" mode="cdm">
    <xsl:element name="cdm:{local-name()}" namespace="http://cdm-fr.fr/2011/CDM">
      <xsl:copy-of select="@*"/>
      <xsl:apply-templates mode="cdm"/>
    </xsl:element>
  </xsl:template>
</xsl:stylesheet>
