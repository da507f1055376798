/*
 * Builds a nested boolean Lucene query from a Hashtable of positional keys. parse reads context+1,
 * context+2 and so on, creating a Critere for "__" keys, an Operator for other String[] values,
 * and a recursive Member where a position has only a ".1" child. Parts are kept in order in
 * submembers. toString wraps the group in parentheses and writes each part. The static parse joins
 * a leading group to a main one.
 */
package fr.evviria.uniform.lucene;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Member implements Tester {

	private static final Log log  = LogFactory.getLog(Member.class);
	/**
	 * Ordered mix of Critere, Operator and Member objects, written by toString in turn.
	 */
	Vector submembers;
	Member member;
	Operator op;
		
	public Member() {
		submembers = new Vector();
	}
	
	public void addMember(Object option) {
		submembers.add(option);
	}

	public String getPrefix() {
		return Lucene.OUVRIR;
	}

	public String getSuffix() {
		return Lucene.FERMER;
	}

	public String getSep() {
		return Lucene.ESPACE;
	}

	public void setMember(Member member) {
		this.member = member;
		// The joining operator is this group's last part; if that part is not an Operator, or
		// there are no parts, the cast or index fails, op is null and member is never written.
		this.op = getLastOperator();
	}

	public Operator getLastOperator() {
		try {
			return (Operator) submembers.get(submembers.size()-1);
		}
		catch (Exception e) {
			log.info("getLastOperator() : "+e);
			return null;
		}
	}

	public String toString() {
		if (!exist()) {
			return "";
		}
		StringBuffer bf = new StringBuffer(getPrefix());
		for(int i=0; i<submembers.size(); i++) {
			bf.append(submembers.get(i).toString()).append(getSep());
		}
		bf.append(getSuffix());
		// The operator is forced out because its own neighbours need not include the trailing
		// group.
		if (member!=null && member.exist() && op!=null) {
			bf.append(Lucene.ESPACE).append(op.toString(true)).append(Lucene.ESPACE).append(member.toString());
		}
		return bf.toString();
	}

	public void parse(String context, Hashtable h) {
		int i=1;
		Object o1 = h.get(context+i);
		Object subGroup= h.get(context+i+".1");
		Critere lastCritere = null;
		Operator lastOperator = null;
		int prec=1;
		boolean needAdd = false;
		// Scanning stops at the first position with neither a value nor a ".1" child, so positions
		// must be numbered without gaps; a group at position 3 is read from "__3.1", "__3.2" and
		// so on.
		while(o1!=null || subGroup!=null) {
			if (o1!=null) {
				if (isCritere(o1)) {
					Critere crit = new Critere((String[])o1, h);
					if (crit!=null && crit.exist()) {
						lastCritere = crit;
						// An operator can be pending only after a criterion, so here lastOperator
						// is null and operators always land before the part they join.
						if (prec==1) {
							addMember(lastCritere);
							if (lastOperator!=null) {
								addMember(lastOperator);
							}
						}
						else {
							if (lastOperator!=null) {
								addMember(lastOperator);
							}
							addMember(lastCritere);
						}
						prec = 0;
						needAdd = false;
						if (lastOperator!=null) {
							lastOperator.setNext(lastCritere);
							// used once: a criterion that follows with no operator is not joined again
							lastOperator = null;
						}
					}
				}
				else {
					if (isOperator(o1)) {
						Operator op = new Operator((String[])o1);
						// An operator before any criterion is ignored; otherwise it waits with
						// needAdd set until a criterion or group follows.
						if (op!=null && lastCritere!=null) {
							needAdd = true;
							lastOperator = op;
							lastOperator.setPrevious(lastCritere);
						}
					}
				}
			}
			else {
				// sous-groupe : les clés "context i.1", "context i.2", ...
				Member m = new Member();
				m.parse(context+i+".", h);
				// a pending operator joins the group to what precedes it
				if (needAdd) {
					addMember(lastOperator);
					lastOperator.setNext(m);
					lastOperator = null;
					needAdd = false;
				}
				addMember(m);
			}
			i++;
			o1 = h.get(context+i);
			subGroup = h.get(context+i+".1");
		}
		// A trailing operator is still added: it writes nothing itself, but setMember uses it to
		// join a following group.
		if (needAdd) {
			addMember(lastOperator);
		}
	}

	private boolean isCritere(Object o1) {
		return Critere.isCritere(o1);
	}

	private boolean isOperator(Object o1) {
		return Operator.isOperator(o1);
	}

	public static Member parse(Hashtable h) {
		Member m;
		
		Member m2 = new Member();
		// Keys "__01", "__02" and so on form the leading group, and "__1", "__2" and so on the
		// main one.
		m2.parse("__0", h);

		Member m3 = new Member();
		m3.parse(Lucene.DOUBLEUNDERSCORE, h);

		if (m2.exist()) {
			m2.setMember(m3);
			m = m2;
		}
		else {
			m = m3;
		}

		return m;
	}

	public boolean exist() {
		if (member!=null && member.exist()) {
			return true;
		}
		for(int i=0; i<submembers.size(); i++) {
			// Criteria, operators and nested groups all implement Tester.
			if (((Tester)submembers.get(i)).exist()) {
				return true;
			}
		}
		return false;
	}

	public static void main(String args[]) {
		Hashtable h = new Hashtable();
		h.put(Lucene.DOUBLEUNDERSCORE+"c1","v1");
		h.put(Lucene.DOUBLEUNDERSCORE+"c2","v2");
		h.put(Lucene.DOUBLEUNDERSCORE+"c3","v3");
		h.put(Lucene.DOUBLEUNDERSCORE+"c2.1","v21");
		h.put(Lucene.DOUBLEUNDERSCORE+"c2.2","v22");
		h.put(Lucene.DOUBLEUNDERSCORE+"c2.3","v23");

		h.put(Lucene.DOUBLEUNDERSCORE+"1", Lucene.DOUBLEUNDERSCORE+"c1");
		h.put(Lucene.DOUBLEUNDERSCORE+"2", "and");

		h.put(Lucene.DOUBLEUNDERSCORE+"3.1", Lucene.DOUBLEUNDERSCORE+"c2.1");
		h.put(Lucene.DOUBLEUNDERSCORE+"3.2", "or");
		h.put(Lucene.DOUBLEUNDERSCORE+"3.3", Lucene.DOUBLEUNDERSCORE+"c2.2");
		h.put(Lucene.DOUBLEUNDERSCORE+"3.4", "and ");
		h.put(Lucene.DOUBLEUNDERSCORE+"3.5", "not");
		h.put(Lucene.DOUBLEUNDERSCORE+"3.6", Lucene.DOUBLEUNDERSCORE+"c2.3");

		h.put(Lucene.DOUBLEUNDERSCORE+"4", "and");
		h.put(Lucene.DOUBLEUNDERSCORE+"5", Lucene.DOUBLEUNDERSCORE+"c3");

		System.out.println(parse(h)+"");
	}


}
