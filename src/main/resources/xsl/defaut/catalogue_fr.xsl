<?xml version="1.0" encoding="UTF-8"?>
<!--
  Vue par défaut du catalogue (profil defaut, langue fr). Elle rend tout document que renvoie
  une commande de CataServlet :
  - une formation (racine CDM/@id) : getFormation, getFocus, ws?formation=<code> ;
  - un cours de la formation (getUe, le cours _oidUe) ;
  - une page de formations (CDM/program) : résultats de recherche (metaData/search-results) ou panier ;
  - sinon l'accueil : l'établissement (orgUnit) et ses constantes.
  Les paramètres de la requête et de la session arrivent en paramètres de la feuille.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" indent="yes"/>

  <xsl:param name="baseActionURL" select="'ws'"/>
  <xsl:param name="_cmd"/>
  <xsl:param name="_debut" select="1"/>
  <xsl:param name="_pas" select="10"/>
  <xsl:param name="_codAnuSearch"/>
  <xsl:param name="_codAnuProgram"/>
  <xsl:param name="totalProgram" select="0"/>
  <xsl:param name="basket" select="0"/>
  <xsl:param name="texte"/>
  <xsl:param name="_oidUe"/>

  <xsl:variable name="ws" select="$baseActionURL"/>
  <xsl:variable name="constantes" select="/CDM/metaData/constantes"/>
  <xsl:variable name="annee">
    <xsl:choose>
      <xsl:when test="$_codAnuProgram != ''"><xsl:value-of select="$_codAnuProgram"/></xsl:when>
      <xsl:otherwise><xsl:value-of select="$_codAnuSearch"/></xsl:otherwise>
    </xsl:choose>
  </xsl:variable>

  <xsl:template match="/">
    <html>
      <head><title>Catalogue des formations</title></head>
      <body>
        <h1 class="universite">
          <xsl:value-of select="(/CDM/orgUnit/orgUnitName/text | $constantes/universite)[1]"/>
        </h1>
        <p class="menu">
          <a href="{$ws}">Accueil</a> |
          <a href="{$ws}?_cmd=getAllFormations&amp;_debut=0">Toutes les formations</a> |
          <a href="{$ws}?_cmd=back">Dernière recherche</a> |
          <a href="{$ws}?_cmd=listBasket">Panier (<span class="basket"><xsl:value-of select="$basket"/></span>)</a>
        </p>
        <form action="{$ws}" method="get">
          <input type="hidden" name="_cmd" value="getAllFormations"/>
          <input type="hidden" name="_debut" value="0"/>
          <input type="hidden" name="__1" value="__texte_pt"/>
          <input type="text" name="__texte_pt" value="{$texte}"/>
          <input type="submit" value="Rechercher"/>
        </form>
        <xsl:choose>
          <xsl:when test="$_cmd = 'getUe' and /CDM/course[@id = $_oidUe]">
            <xsl:apply-templates select="/CDM/course[@id = $_oidUe]" mode="fiche"/>
          </xsl:when>
          <xsl:when test="/CDM/@id">
            <xsl:apply-templates select="/CDM/program[@id = /CDM/@id]" mode="fiche"/>
          </xsl:when>
          <xsl:when test="/CDM/metaData/search-results or /CDM/program">
            <xsl:call-template name="liste"/>
          </xsl:when>
          <xsl:otherwise>
            <xsl:apply-templates select="/CDM/orgUnit" mode="accueil"/>
          </xsl:otherwise>
        </xsl:choose>
      </body>
    </html>
  </xsl:template>

  <!-- accueil : l'établissement, ses composantes et ses domaines de formation -->
  <xsl:template match="orgUnit" mode="accueil">
    <p class="adresse"><xsl:value-of select="contacts/contactData/adr/extadr"/></p>
    <h2>Composantes</h2>
    <ul>
      <xsl:for-each select="orgUnit">
        <li><xsl:value-of select="orgUnitName/text"/></li>
      </xsl:for-each>
    </ul>
    <h2>Domaines de formation</h2>
    <ul>
      <xsl:for-each select="$constantes/lov[@code = 'domaine']/data">
        <li><xsl:value-of select="value"/></li>
      </xsl:for-each>
    </ul>
  </xsl:template>

  <!-- une page de résultats ou du panier, avec ses liens de pagination -->
  <xsl:template name="liste">
    <xsl:variable name="panier" select="not(/CDM/metaData/search-results)"/>
    <h2>
      <xsl:choose>
        <xsl:when test="$panier">Votre panier</xsl:when>
        <xsl:otherwise>Résultats de la recherche</xsl:otherwise>
      </xsl:choose>
    </h2>
    <p class="total"><span class="totalProgram"><xsl:value-of select="$totalProgram"/></span> formation(s)</p>
    <ul>
      <xsl:for-each select="/CDM/program">
        <li class="formation">
          <a href="{$ws}?_cmd=getFormation&amp;_oid={@id}&amp;_codAnuProgram={$annee}">
            <xsl:value-of select="programName/text"/>
          </a>
          <xsl:text> </xsl:text>
          <a href="{$ws}?_cmd=getPdf&amp;_oid={@id}&amp;_codAnuProgram={$annee}">PDF</a>
          <xsl:text> </xsl:text>
          <xsl:choose>
            <xsl:when test="$panier">
              <a href="{$ws}?_cmd=removeFromBasket&amp;_oid={@id}&amp;_codAnuProgram={$annee}&amp;_debut={$_debut}">Retirer du panier</a>
            </xsl:when>
            <xsl:otherwise>
              <a href="{$ws}?_cmd=addToBasket&amp;_oid={@id}&amp;_codAnuProgram={$annee}">Ajouter au panier</a>
            </xsl:otherwise>
          </xsl:choose>
        </li>
      </xsl:for-each>
    </ul>
    <p class="pages">
      <xsl:if test="$_debut &gt; 1">
        <a class="precedent" href="{$ws}?_cmd=getLastCatalog&amp;_debut={$_debut - $_pas}&amp;_pas={$_pas}">Page précédente</a>
        <xsl:text> </xsl:text>
      </xsl:if>
      <xsl:if test="$_debut + $_pas &lt;= $totalProgram">
        <a class="suivant" href="{$ws}?_cmd=getLastCatalog&amp;_debut={$_debut + $_pas}&amp;_pas={$_pas}">Page suivante</a>
      </xsl:if>
    </p>
  </xsl:template>

  <!-- une formation : description, parcours (getFocus) et cours (getUe) -->
  <xsl:template match="program" mode="fiche">
    <h2 class="formation"><xsl:value-of select="programName/text"/></h2>
    <p>
      <xsl:value-of select="programCode[@codeSet = 'domaine']/@lib"/>
      <xsl:text> - </xsl:text>
      <a href="{$ws}?_cmd=getPdf&amp;_oid={@id}&amp;_codAnuProgram={$annee}">PDF</a>
      <xsl:text> - </xsl:text>
      <a href="{$ws}?_cmd=addToBasket&amp;_oid={@id}&amp;_codAnuProgram={$annee}">Ajouter au panier</a>
    </p>
    <p class="description"><xsl:value-of select="programDescription/text"/></p>
    <xsl:for-each select="/CDM/program[@id = current()/programStructure/refProgram/@ref]">
      <h3 class="parcours">
        <a href="{$ws}?_cmd=getFocus&amp;_oidFocus={@id}&amp;_focus=parcours&amp;_codAnuProgram={$annee}">
          <xsl:value-of select="programName/text"/>
        </a>
      </h3>
      <p><xsl:value-of select="programDescription/text"/></p>
      <ul>
        <xsl:for-each select="/CDM/course[@id = current()/programStructure/refCourse/@ref]">
          <li class="cours">
            <a href="{$ws}?_cmd=getUe&amp;_oid={/CDM/@id}&amp;_codAnuProgram={$annee}&amp;_oidUe={@id}">
              <xsl:value-of select="courseName/text"/>
            </a>
            <xsl:value-of select="concat(' (', ects, ' ECTS) : ', courseDescription/text)"/>
          </li>
        </xsl:for-each>
      </ul>
    </xsl:for-each>
  </xsl:template>

  <!-- un cours (getUe), avec le lien vers sa formation -->
  <xsl:template match="course" mode="fiche">
    <h2 class="cours"><xsl:value-of select="courseName/text"/></h2>
    <p><xsl:value-of select="concat(ects, ' ECTS')"/></p>
    <p class="description"><xsl:value-of select="courseDescription/text"/></p>
    <p>
      <a href="{$ws}?_cmd=getFormation&amp;_oid={/CDM/@id}&amp;_codAnuProgram={$annee}">
        <xsl:value-of select="/CDM/program[@id = /CDM/@id]/programName/text"/>
      </a>
    </p>
  </xsl:template>
</xsl:stylesheet>
