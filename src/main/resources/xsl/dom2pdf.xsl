<?xml version="1.0" encoding="UTF-8"?>
<!-- XSL-FO de la fiche PDF de l'élément ID d'un dossier : formation, parcours ou cours. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:output method="xml" indent="no"/>
  <xsl:param name="ID"/>
  <xsl:param name="appContext"/>

  <xsl:variable name="element" select="/CDM/*[@id = $ID]"/>

  <xsl:template match="/">
    <fo:root>
      <fo:layout-master-set>
        <fo:simple-page-master master-name="A4" page-height="29.7cm" page-width="21cm" margin="2cm">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="A4">
        <fo:flow flow-name="xsl-region-body" font-family="Helvetica" font-size="11pt">
          <fo:block font-size="18pt" font-weight="bold" space-after="12pt">
            <xsl:value-of select="normalize-space($element/programName/text | $element/courseName/text)"/>
          </fo:block>
          <fo:block space-after="6pt">
            <xsl:value-of select="concat('Code : ', $ID)"/>
            <xsl:if test="$element/ects">
              <xsl:value-of select="concat(' - ', $element/ects, ' ECTS')"/>
            </xsl:if>
          </fo:block>
          <fo:block space-after="12pt">
            <xsl:value-of select="normalize-space($element/programDescription/text | $element/courseDescription/text)"/>
          </fo:block>
          <xsl:for-each select="/CDM/program[@id = $element//refProgram/@ref] | /CDM/course[@id = $element//refCourse/@ref]">
            <fo:block start-indent="1cm">
              <xsl:value-of select="concat('- ', normalize-space(programName/text | courseName/text))"/>
            </fo:block>
          </xsl:for-each>
          <!-- bloc vide si l'élément n'a ni parcours ni cours : FOP refuse un flow vide -->
          <fo:block/>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>
</xsl:stylesheet>
