package fr.evviria.uniform.catalogue;

import fr.evviria.uniform.servlets.ServletParameters;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * La classe Catalogue gère le catalogue des formations trouvées par la recherche.
 */
public class Catalogue {
  /** Vecteur des identifiants de programme (oid,code annuaire) trouvés. */
  private Vector programsIdentsList;

  /**
   * One-based index of the first program on the current page. Zero only until setDebut or getDebut
   * first sets it.
   */
  private int debut;

  /**
   * Accumulates "_catState_" parameters across calls. A key stays stored until a later request
   * sends it with a new value.
   */
  private Hashtable stateParameters;

  /** Résultat de la recherche */
  private Document searchResulltsDoc;

  /**
   * Crée un vecteur vide des identifiants de programmes trouvés.
   */
  public Catalogue() {
    // Starts at zero, but getDebut turns any value of 1 or less into 1 before it is used.
    debut = 0;
    programsIdentsList = new Vector();
    stateParameters = new Hashtable();
  }

  /**
   * Mémorise les paramètres d'état du catalogue (préfixés par "_catState_") et les recopie dans les paramètres.
   * 
   * @param parameters les paràmètres du catalogue.
   */
  public void setParameters(ServletParameters parameters) {
    String param;
    // Only state keys are collected here. Other request parameters are never stored.
    Enumeration e_param = parameters.keys();
    while (e_param.hasMoreElements()) {
      param = (String) e_param.nextElement();
      if (param.startsWith(ServletParameters.CATALOG_STATE))
        stateParameters.put(param, parameters.get(param));
    }
    // This runs after collection, so the stored state values are written back into the request.
    // Keys missing from this request are restored from earlier calls.
    parameters.putAll(stateParameters);
  }

  /**
   * Teste l'appartenance de l'objet programIdent à la liste.
   * 
   * @param programIdent l'identifiant du programme dont on teste l'apparontenunce à la liste.
   * @return true si un identifiant de même oid et de même code annuaire fait partie de la liste et false dans le cas contraire.
   */
  private boolean contains(ProgramIdentifier programIdent) {

    ProgramIdentifier programIdentTmp;

    // Linear scan, so adding n programs costs O(n²). Identity is decided by comparing oid and
    // codAnu field by field, because ProgramIdentifier defines no equals.
    for (int i = 0; i < programsIdentsList.size(); i++) {
      programIdentTmp = item(i);

      if ((programIdentTmp.getOid().equals(programIdent.getOid())) && (programIdentTmp.getCodAnu().equals(programIdent.getCodAnu())))
        return true;
    }
    return false;
  }

  /**
   * Ajoute les programmes au vecteur des identifiants des programmes (liste) s'ils n'y sont pas encore.
   * 
   * @param oids les identifiants de programmes.
   */
  public void addPrograms(Vector oids, String codAnu) {
    ProgramIdentifier programIdent;

    // Duplicates, whether already in the list or repeated within oids, are skipped, so insertion
    // order is kept with first occurrences only.
    for (int i = 0; i < oids.size(); i++) {
      programIdent = new ProgramIdentifier((String) oids.get(i), codAnu);

      // Every oid in the batch shares the same codAnu.
      if (!contains(programIdent)) {
        programsIdentsList.add(programIdent);
      }
    }
  }

  /**
   * Ajoute le programme au vecteur des identifiants des programmes (liste) s'il n'y est pas encore.
   * 
   * @param oid l'identifiant du programme.
   */
  public void addProgram(String oid, String codAnu) {
    ProgramIdentifier programIdent = new ProgramIdentifier(oid, codAnu);

    if (!contains(programIdent)) {
      programsIdentsList.add(programIdent);
    }

  }

  /**
   * Modifie l'entier debut si la valeur donnée est au moins 1.
   * 
   * @param debut la valeur d'entier debut.
   */
  public void setDebut(int debut) {
    // Values below 1 are ignored and the previous start is kept.
    if (debut >= 1) {
      this.debut = debut;
    }
  }

  /**
   * Ramène debut au premier programme de la page qui le contient.
   * 
   * @param pas le nombre de programmes (page).
   * @return debut le début de la liste de programmes.
   */
  public int getDebut(int pas) {
    // Any start of 1 or less is forced to the first page.
    if (debut <= 1) {
      debut = 1;
      return debut;
    }
    // Clamps to the last program so a start past the end falls on the last page; an empty list
    // gives the first page.
    if (debut > getTotalPrograms())
      debut = Math.max(getTotalPrograms(), 1);

    // Rounds down to the first index of its page (one-based). With pas=10: 25 gives 2*10+1=21; 30
    // gives 3*10-10+1=21; 20 gives 11. A pas of zero throws ArithmeticException.
    debut = ((debut % pas) == 0) ? (debut / pas) * pas - pas + 1 : (debut / pas) * pas + 1;
    return debut;
  }

  /**
   * @return la taille de la liste des programmes.
   */
  public int getTotalPrograms() {
    return programsIdentsList.size();
  }

  /**
   * @param i l'indice du programme dont on demande l'identifiant.
   * @return l'identifiant de programme d'indice i.
   */
  public ProgramIdentifier item(int i) {
    // An out-of-range index gives null instead of an exception.
    try {
      return (ProgramIdentifier) programsIdentsList.get(i);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Supprime le programme d'indice i du vecteur des identifiants des programmes (liste).
   * 
   * @param i l'indice du programme.
   */
  public void removeProgram(int i) {
    // Unlike item, this throws when i is out of range. Later elements shift down by one.
    programsIdentsList.remove(i);
  }

  /**
   * Supprime de la liste le premier programme ayant cet oid et ce code annuaire.
   * 
   * @param oid l'identifiant du programme.
   * @param codAnu le code annuaire du programme.
   */
  public void removeProgram(String oid, String codAnu) {
    ProgramIdentifier programIdent;
    ProgramIdentifier programIdentToRemove = new ProgramIdentifier(oid, codAnu);

    // Only the first match is removed. If nothing matches, the list is left as it is.
    for (int i = 0; i < programsIdentsList.size(); i++) {
      programIdent = item(i);

      if (programIdent.getOid().equals(programIdentToRemove.getOid()) && (programIdent.getCodAnu().equals(programIdentToRemove.getCodAnu()))) {
        removeProgram(i);
        return;
      }
    }
  }

  /**
   * Modifie le résultat de la recherche du catalogue.
   * 
   * @param doc le résultat de la recherche (document XML).
   */
  public void setSearchResult(Document doc) {
    searchResulltsDoc = doc;
  }

  /**
   * @return le résultat de la recherche (sous forme d'un document XML)
   */
  public Document getSearchResults() {
    return searchResulltsDoc;
  }

}
