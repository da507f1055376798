/*
 * Defines shared names for kinds of document. Uniform extends this class, so they are also
 * reachable as Uniform members.
 */
package fr.evviria.uniform.constants;

public class Cdm {

    public static final String PROGRAMCOMPLET = "programComplet";
    public static final String PROGRAM = "program";
    public static final String ORGUNIT= "orgUnit";
    public static final String CONSTANTS = "constants";

}
