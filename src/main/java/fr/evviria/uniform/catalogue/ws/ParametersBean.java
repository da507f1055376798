package fr.evviria.uniform.catalogue.ws;

/**
 * Paramètres d'un appel du service catalogue : names[i] porte les valeurs
 * values[i]. Les accesseurs suivent les conventions bean pour Axis.
 */
public class ParametersBean implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Empty arrays by default, so getFirst works before any setter is called.
	 */
	private String[] names = new String[0];
	private String[][] values = new String[0][];

	public String[] getNames() {
		return names;
	}

	public void setNames(String[] names) {
		this.names = names;
	}

	public String[][] getValues() {
		return values;
	}

	public void setValues(String[][] values) {
		this.values = values;
	}

	/**
	 * @return la première valeur du paramètre name, ou null s'il est absent.
	 */
	public String getFirst(String name) {
		// Only the first matching name counts, and a null or empty values[i] gives null. name must
		// not be null, and values needs an entry for each name.
		for (int i = 0; i < names.length; i++)
			if (name.equals(names[i]))
				return (values[i] == null || values[i].length == 0) ? null : values[i][0];
		return null;
	}
}
