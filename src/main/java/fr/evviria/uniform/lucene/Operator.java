/*
 * Boolean operator between a preceding Critere and a following part; it is written only when both
 * neighbours exist, so an operator beside an empty part drops out of the query.
 */
package fr.evviria.uniform.lucene;

public class Operator extends Lucene implements Tester {
	String op;
	Critere prec;
	Tester next;

	public Operator(String[] key) {
		op=key[0];
		next=null;
		prec=null;
	}

	public void setPrevious(Critere op) {
		prec = op;
	}

	public void setNext(Tester op) {
		next = op;
	}

	public static boolean isOperator(Object key) {
		try {
			String[] ks = (String[])key;
			if (ks.length<=0)  {
				return false;
			}
			String ks0 = ks[0];
			// Any non-empty String[] whose first element does not start with "_" counts, and its
			// text is written unchanged.
			return !ks0.startsWith(UNDERSCORE);
		}
		catch(Exception e) {
			// not an operator key
		}
		return false;
	}

	public boolean exist() {
		if (prec!=null && prec.exist() && next!=null && next.exist()) {
			return true;
		}
		return false;
	}

	public String toString() {
		StringBuffer bf = new StringBuffer();
		if (exist()) {
			bf.append(ESPACE).append(op).append(ESPACE);
		}
		return bf.toString();
	}

	/**
	 * force writes the operator even without neighbours, as Member.toString does for a trailing
	 * group.
	 */
	public String toString(boolean force) {
		StringBuffer bf = new StringBuffer();
		if (force || exist()) {
			bf.append(ESPACE).append(op).append(ESPACE);
		}
		return bf.toString();
	}

}
