package fr.evviria.uniform.catalogue;

/**
 * La classe Basket gère le panier des formations (choix des formations et pagination).
 */
public class Basket  extends Catalogue {

  /**
   * The basket gets its own list, page start and state parameters, kept apart from the search
   * catalogue held by the manager.
   */
  public Basket() {
    super();
  }

}
