package fr.evviria.uniform.catalogue;

/**
 * Contient les informations d'identification d'une formation : l'oid et le code annuaire,
 * afin de la manipuler indépendamment de la notion de cdmElement.
 *
 */
public class ProgramIdentifier {
	
  /**
   * l'oid du programme (formation) correspondant.     
   */
  private String oid;

  /**
   * le code annuaire du programme.     
   */
  private String codAnu;
  
  /**
   * 
   * Constructeur. Il initialise le prgoramme avec l'oid et le code annuaire.
   * 
   * @param oid l'oid du pogramme a construire.
   * @param codAnu le code annuaire correspondant.
   */ 

  public ProgramIdentifier(String oid, String codAnu) {
    // The values are stored as given, with no null check. Catalogue compares them with equals, so
    // a null oid or codAnu fails when it is compared.
    this.oid = oid;
    this.codAnu = codAnu;
  }
      
  /**
   * retourne la valeur du code Anu du pogramême
   *
   * @return le code Anu du pogramême.
   */
  public String getCodAnu() {
    return codAnu;
  }
      
  /**
   * retourne la valeur du code oid du pogramême
   *
   * @return le code oid du pogramême.
   */
  public String getOid() {
    return oid;
  }

}
