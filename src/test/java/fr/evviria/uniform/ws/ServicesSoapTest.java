/*
 * Drives the SOAP services under /services/ with Axis against a server started once for the class.
 * appel builds a fresh Call for each invocation, registers bean mappings for DetailLov and
 * ParametersBean, and sends positional arguments. cdm prepends the login and password that the
 * WsCdmProvider operations take as their first two arguments. The tests rebuild the store through
 * the service and check the files it writes through file, store value lists, expect a wrong
 * password to be refused, and run a WsCatalogManager session end to end.
 */
package fr.evviria.uniform.ws;

import static fr.evviria.uniform.Base.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.evviria.uniform.Serveur;
import fr.evviria.uniform.catalogue.ws.ParametersBean;
import fr.evviria.uniform.utils.UtilsFile;
import fr.raldevik.ws.fun.aled.client.DetailLov;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServicesSoapTest {

	private static final String LOGIN = "admin";
	private static final String PASS = "catalogue";

	@BeforeClass
	public static void demarrer() throws Exception {
		base(false);
		Serveur.start();
	}

	@AfterClass
	public static void arreter() throws Exception {
		Serveur.stop();
	}

	/** Un appel SOAP (Axis) d'une opération d'un service publié sous /services/. */
	private static Object appel(String service, String operation, Object... args) throws Exception {
		Call call = (Call) new Service().createCall();
		// Endpoint is Serveur.url plus /services/ and the service name; the operation namespace is
		// urn: followed by that name.
		call.setTargetEndpointAddress(new URL(Serveur.url + "/services/" + service));
		call.setOperationName(new QName("urn:" + service, operation));
		// Both types are mapped with the Axis bean serializer factories under these qualified
		// names, so DetailLov arguments and ParametersBean results travel as beans.
		call.registerTypeMapping(DetailLov.class, new QName("http://client.aled.fun.ws.raldevik.fr", "DetailLov"),
				BeanSerializerFactory.class, BeanDeserializerFactory.class);
		call.registerTypeMapping(ParametersBean.class, new QName("http://ws.catalogue.uniform.evviria.fr", "ParametersBean"),
				BeanSerializerFactory.class, BeanDeserializerFactory.class);
		return call.invoke(args);
	}

	private static Object cdm(String operation, Object... args) throws Exception {
		// Example: cdm("readCDM", "program", ANNEE, LINF) sends five arguments: login, password,
		// then the three given.
		Object[] all = new Object[args.length + 2];
		all[0] = LOGIN;
		all[1] = PASS;
		System.arraycopy(args, 0, all, 2, args.length);
		return appel("WsCdmProvider", operation, all);
	}

	/**
	 * Reads a source file under data/ relative to the working directory as UTF-8; read below reads
	 * files located through file instead.
	 */
	private static String data(String path) throws Exception {
		return new String(Files.readAllBytes(new File("data/" + path).toPath()), "UTF-8");
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(file(path).toPath()), "UTF-8");
	}

	@Test
	public void baseParLeService() throws Exception {
		// Wipes the whole store root, so prepareDB has to create documents itself.
		UtilsFile.deleteDirectory(file(""));
		cdm("prepareDB");
		assertTrue(file("documents").isDirectory());
		cdm("setConstants", data("init/uniform-base/constantes.xml"));
		cdm("setOrgUnit", data("import/orgunit-sof.xml"));
		assertTrue(read("documents/orgUnit/orgUnit.xml").contains("UFR Lettres, Arts et Sciences humaines"));

		// After storing, the year, both program oids, a PDF and an OAI record for LINF, and a
		// search hit must all exist.
		cdm("storeCDM", ANNEE, "sof", data("import/formations.xml"));
		assertEquals(Arrays.asList(ANNEE), cdm("getCodAnusAsVector"));
		// Sorted because the vector order is not relied on; the expected list assumes LHIS sorts
		// before LINF.
		assertEquals(Arrays.asList(LHIS, LINF), sorted((Vector) cdm("getOidsProgramsAsVector", ANNEE)));
		assertTrue(file("pdf/2026/" + LINF + ".pdf").exists());
		assertTrue(read("oai/2026/" + LINF + ".xml").contains("<header>"));
		assertEquals("[" + LHIS + "]", search("archéologie"));
		String xml = (String) cdm("readCDM", "program", ANNEE, LINF);
		assertTrue(xml, xml.contains("<CDM id=\"" + LINF + "\">"));

		cdm("deleteCDM", ANNEE, LINF);
		assertEquals(Arrays.asList(LHIS), cdm("getOidsProgramsAsVector", ANNEE));
		// Deleting a program leaves its OAI record in place, marked deleted.
		assertTrue(read("oai/2026/" + LINF + ".xml").contains("status=\"deleted\""));
		// Empties the index, then indexDB rebuilds it from what remains, so an empty search
		// returns only LHIS.
		UtilsFile.deleteContentDirectory(file("index"));
		cdm("indexDB");
		assertEquals("[" + LHIS + "]", search(""));
		cdm("deleteCodAnu", ANNEE);
		assertEquals(Arrays.asList(), cdm("getCodAnusAsVector"));
		cdm("cleanDB");
		assertFalse(file("documents/constantes/constantes.xml").exists());
	}

	/**
	 * Sorts by natural order, so the vector must hold mutually Comparable elements, such as the
	 * String oids here.
	 */
	private static Object sorted(Vector v) {
		Object[] a = v.toArray();
		Arrays.sort(a);
		return Arrays.asList(a);
	}

	@Test
	public void listesDeValeurs() throws Exception {
		// Starts from base(false) rather than from whatever earlier tests left.
		base(false);
		// Four-argument form: code, language, label and DetailLov entries; the new niveau list is
		// added while the STS data stays.
		appel("WsCdmProvider", "storeLOV", "niveau", "fr", "Niveaux",
				new DetailLov[] { new DetailLov("L", "Licence"), new DetailLov("M", "Master") });
		String constantes = read("documents/constantes/constantes.xml");
		assertTrue(constantes, constantes.contains("lib=\"Niveaux\"><data code=\"L\"><value>Licence</value></data>"));
		assertTrue(constantes.contains("<data code=\"STS\">"));

		// Single XML argument form: afterwards the DEG value is present, the STS entry is gone and
		// the niveau list added above remains.
		appel("WsCdmProvider", "storeLOV", "<lovs-sof><lov-sof code=\"domaine\" lib=\"Domaines\" lang=\"fr\">"
				+ "<data code=\"DEG\"><value>Droit, économie, gestion</value></data></lov-sof></lovs-sof>");
		constantes = read("documents/constantes/constantes.xml");
		assertTrue(constantes, constantes.contains("<value>Droit, économie, gestion</value>"));
		assertFalse(constantes.contains("<data code=\"STS\">"));
		assertTrue(constantes.contains("<lov code=\"niveau\""));
	}

	@Test
	public void mauvaisMotDePasse() throws Exception {
		try {
			// Called through appel so the wrong password is sent; fail throws an AssertionError,
			// which the catch below does not take, so an accepted call fails the test.
			appel("WsCdmProvider", "getCodAnusAsVector", LOGIN, "faux");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("login ou password incorrect"));
		}
	}

	/**
	 * Pairs alternate name then value, each value wrapped in a one-element array; bean("_cmd",
	 * "listBasket") gives names {"_cmd"} and values {{"listBasket"}}, bean() gives empty arrays,
	 * and a trailing odd name is dropped.
	 */
	private static ParametersBean bean(String... namesAndValues) {
		ParametersBean bean = new ParametersBean();
		String[] names = new String[namesAndValues.length / 2];
		String[][] values = new String[names.length][];
		for (int i = 0; i < names.length; i++) {
			names[i] = namesAndValues[2 * i];
			values[i] = new String[] { namesAndValues[2 * i + 1] };
		}
		bean.setNames(names);
		bean.setValues(values);
		return bean;
	}

	@Test
	public void catalogueParLeService() throws Exception {
		base(true);
		String session = "session-test";
		// Opens the session under this key, which every later call passes as its last argument.
		appel("WsCatalogManager", "initilise", session);
		// An empty bean returns the home page, as an empty query does over HTTP.
		String accueil = (String) appel("WsCatalogManager", "getResponse", bean(), session);
		assertTrue(accueil, accueil.contains("Université de Démonstration"));
		String resultats = (String) appel("WsCatalogManager", "getResponse",
				bean("_cmd", "getAllFormations", "_debut", "0", "__1", "__texte_pt", "__texte_pt", "licence informatique"), session);
		assertTrue(resultats, resultats.contains("<program id=\"" + LINF + "\">"));
		assertFalse(resultats.contains(LHIS + "\">"));
		// _rq_url keeps the last request's query, with the space encoded as "+".
		assertEquals("_cmd=getAllFormations&_debut=0&__1=__texte_pt&__texte_pt=licence+informatique",
				((ParametersBean) appel("WsCatalogManager", "getParametersBean", session)).getFirst("_rq_url"));
		String fiche = (String) appel("WsCatalogManager", "getResponse",
				bean("_cmd", "getFormation", "_oid", LHIS), session);
		assertTrue(fiche, fiche.contains("<CDM id=\"" + LHIS + "\">"));
		appel("WsCatalogManager", "getResponse", bean("_cmd", "addToBasket", "_oid", LHIS), session);
		String panier = (String) appel("WsCatalogManager", "getResponse", bean("_cmd", "listBasket"), session);
		assertTrue(panier, panier.contains("<program id=\"" + LHIS + "\">"));
		ParametersBean parametres = (ParametersBean) appel("WsCatalogManager", "getParametersBean", session);
		assertEquals("1", parametres.getFirst("basket"));
		assertEquals("2026", parametres.getFirst("_codAnuSearch"));
		// With _url set, getPdf returns a "URL:" string built on that base instead of a PDF.
		assertEquals("URL:http://x/ws?_cmd=getPdf&_oid=" + LHIS, appel("WsCatalogManager", "getResponse",
				bean("_cmd", "getPdf", "_url", "http://x", "_oid", LHIS), session));
		appel("WsCatalogManager", "closeSession", session);
		// After closeSession the same key reports an empty basket.
		assertEquals("0", ((ParametersBean) appel("WsCatalogManager", "getParametersBean", session)).getFirst("basket"));
	}
}
