/*
 * Tests the request helpers that ApiManager runs against a LocalServer answering fixed paths. The
 * helpers cover form submission and JSON, XML and HTML download into plain classes; ApiUtil,
 * PagerHelper and DataManager are called directly. Each helper delivers its value in a callback
 * that stores it in the shared result field, and the test polls Portal.waitFor until it is set.
 * The server is stopped after every test. The nested Form, Livre and Lien classes are the targets:
 * Form through @Param getters and bean accessors, Livre through Simple XML annotations, and Lien
 * through selector annotations.
 */
package com.jalnono.gofast.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonParser;
import com.jalnono.LocalServer;
import com.jalnono.glamf.Portal;
import com.jalnono.gofast.api.annotation.AttributeValue;
import com.jalnono.gofast.api.annotation.Param;
import com.jalnono.gofast.api.annotation.Selector;
import com.jalnono.gofast.api.annotation.SelectorRoot;
import com.jalnono.gofast.api.annotation.TextValue;
import com.jalnono.gofast.api.constant.Operation;
import com.jalnono.gofast.api.constant.ParamType;
import com.jalnono.gofast.api.helper.HtmlDownLoadHelper;
import com.jalnono.gofast.api.helper.JsonDownLoadHelper;
import com.jalnono.gofast.api.helper.PagerHelper;
import com.jalnono.gofast.api.helper.SubmitHelper;
import com.jalnono.gofast.api.helper.XmlDownLoadHelper;
import com.jalnono.gofast.api.util.ApiUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@RunWith(RobolectricTestRunner.class)
public class ApiHelpersTest {

    /**
     * One LocalServer per test instance. Operation paths are appended to url() after a slash.
     */
    private final LocalServer server = new LocalServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written by helper callbacks and polled by the tests. It is set back to null before a second
     * request reuses it.
     */
    private Object result;

    @After
    public void stop() {
        server.stop();
    }

    public static class Form {
        private String nom = "Dupont";
        private Integer age = 42;
        private String ville;

        @Param(name = "n", type = ParamType.GET)
        public String getNom() { return nom; }

        @Param(name = "a")
        public Integer getAge() { return age; }

        public void setNom(String nom) { this.nom = nom; }

        public void setAge(Integer age) { this.age = age; }

        public String getVille() { return ville; }

        public void setVille(String ville) { this.ville = ville; }

        public String getAdresse() { return nom + ", " + ville; }
    }

    @Test
    public void submitSendsGetAndPostFromCallsFormAndOperation() {
        server.answer("/echo.php", "text/plain", "ok");
        // Operation takes a path, fixed parameters and a path inside the response. The fixed
        // parameters follow ApiUtil's query rules, so "egal=x/=/y" yields egal = "x=y", which is
        // sent as x%3Dy.
        Operation op = new Operation("echo.php?", "fixe=1&egal=x/=/y", "");
        Form form = new Form();
        form.setNom("Le Gall & fils");
        new ApiManager(context, server.url() + "/").submit(new SubmitHelper(op, form) {
            @Override
            public void onSubmitResult(String reponse, AjaxStatus status) {
                result = reponse;
            }
        }.addGet("page", 2).addGet("q", "a b=c").addPost("b", "deux"));

        assertTrue(Portal.waitFor(() -> result != null));
        assertEquals("ok", result);
        assertEquals("POST", server.method);
        // Query trace: page=2, then q = "a b=c" encoded as a%20b%3Dc, then the form's n = "Le Gall
        // & fils" as Le%20Gall%20%26%20fils, each one prefixed by &.
        assertEquals("&page=2&q=a%20b%3Dc&n=Le%20Gall%20%26%20fils", server.query);
        // The body parts are checked one by one by containment rather than as one string. The
        // value 42 comes from Form's default age.
        for (String part : new String[] { "fixe=1", "egal=x%3Dy", "a=42", "b=deux" }) {
            assertTrue(server.body, server.body.contains(part));
        }
    }

    @Test
    public void jsonHelperReadsArrayAtPathAndMergesIntoForm() {
        server.answer("/liste.php", "application/json", "{\"data\":{\"items\":[{\"nom\":\"A\",\"ville\":\"Pau\"},{\"nom\":\"B\",\"ville\":\"Dax\"}]}}");
        // With Form[].class, the array found at data/items becomes a new array of Forms, one per
        // item.
        new ApiManager(context, server.url() + "/").downLoad(new JsonDownLoadHelper(new Operation("liste.php?", "", "data/items"), Form[].class) {
            @Override
            public void onFinalResult(String reponse, AjaxStatus status, Object r) {
                result = r;
            }
        });
        assertTrue(Portal.waitFor(() -> result != null));
        assertEquals("Dax", ((Form[]) result)[1].getVille());

        Form form = new Form();
        result = null;
        // With an existing form, the element at data/items[1] (the second item, B in Dax) is
        // merged into it, and the same instance is passed back.
        new ApiManager(context, server.url() + "/").downLoad(new JsonDownLoadHelper(new Operation("liste.php?", "", "data/items[1]"), form, Form.class) {
            @Override
            public void onFinalResult(String reponse, AjaxStatus status, Object r) {
                result = r;
            }
        });
        assertTrue(Portal.waitFor(() -> result != null));
        assertSame(form, result);
        assertEquals("B", form.getNom());
        assertEquals("Dax", form.getVille());
    }

    @Root(name = "livre")
    public static class Livre {
        @Element(name = "titre")
        public String titre;
    }

    @Test
    public void xmlHelperReadsSimpleXmlClass() {
        // Livre has no field for auteur, and the test expects that element to be ignored rather
        // than to fail parsing.
        server.answer("/livre.xml", "text/xml", "<livre><titre>Les Misérables</titre><auteur>Hugo</auteur></livre>");
        new ApiManager(context, server.url() + "/").downLoad(new XmlDownLoadHelper(new Operation("livre.xml?"), Livre.class) {
            @Override
            public void onFinalResult(String reponse, AjaxStatus status, Object r) {
                result = r;
            }
        });
        assertTrue(Portal.waitFor(() -> result != null));
        assertEquals("Les Misérables", ((Livre) result).titre);
    }

    @SelectorRoot(path = "li")
    public static class Lien {
        String texte, href;

        @Selector("a")
        @TextValue
        public void setTexte(String texte) { this.texte = texte; }

        @Selector("a")
        @AttributeValue(name = "href")
        public void setHref(String href) { this.href = href; }
    }

    @Test
    public void htmlHelperScrapesArrayOfAnnotatedClass() {
        server.answer("/page.html", "text/html", "<ul><li><a href='/un'>Un</a></li><li><a href='/deux'>Deux</a></li></ul>");
        new ApiManager(context, server.url() + "/").downLoad(new HtmlDownLoadHelper(new Operation("page.html?"), Lien[].class) {
            @Override
            public void onFinalResult(String reponse, AjaxStatus status, Object r) {
                result = r;
            }
        });
        assertTrue(Portal.waitFor(() -> result != null));
        Lien[] liens = (Lien[]) result;
        assertEquals(2, liens.length);
        assertEquals("Deux", liens[1].texte);
        assertEquals("/deux", liens[1].href);
    }

    @Test
    public void apiUtilPathsAndQueries() {
        String json = "{\"a\":{\"b\":[{\"c\":1},{\"c\":2},{\"c\":3}]},\"p\":\"x\"}";
        // Path steps are keys separated by /, and [n] is a zero-based index. So b[2] is {c:3}, and
        // c then gives 3.
        assertEquals(3, ApiUtil.getJsonElementFromPath(json, "a/b[2]/c").getAsInt());
        // An array reached with no index is expected to yield its first element as an object.
        assertEquals(JsonParser.parseString("{\"c\":1}"), ApiUtil.getJsonObjectFromPath(json, "a/b"));
        // A single element reached by getJsonArrayFromPath comes back wrapped in an array of size
        // one.
        assertEquals(1, ApiUtil.getJsonArrayFromPath(json, "a/b[1]").size());
        // A primitive reached by getJsonObjectFromPath comes back wrapped in an object under the
        // key data.
        assertEquals("x", ApiUtil.getJsonObjectFromPath(json, "p").get("data").getAsString());
        // a missing key stops at the element reached
        assertEquals(JsonParser.parseString(json), ApiUtil.getJsonElementFromPath(json, "zz"));

        java.util.Map<String, Object> params = new java.util.HashMap<>();
        // Trace: "a=1" and "b=" give "1" and ""; "c" without = gives ""; "=" has an empty key and
        // is dropped; in "e", /=/ stands for a literal =, giving "x=y=z". Four entries remain.
        ApiUtil.putParamsFromUrlQuery(params, "a=1&b=&c&=&e=x/=/y/=/z");
        assertEquals("1", params.get("a"));
        assertEquals("", params.get("b"));
        assertEquals("", params.get("c"));
        assertEquals("x=y=z", params.get("e"));
        assertEquals(4, params.size());

        // a getter without setter (getAdresse) is skipped, the others are copied
        Form into = new Form();
        // merge copies update's readable and writable properties into the target and returns true,
        // so nom and ville come from update.
        Form update = new Form();
        update.setNom("Martin");
        update.setVille("Pau");
        assertTrue(ApiUtil.merge(into, update));
        assertEquals("Martin", into.getNom());
        assertEquals("Pau", into.getVille());
    }

    @Test
    public void pagerAsksUnreadyPageThenNextThenNone() {
        // The pager is built from the JSON key names for the current page and for the page count.
        PagerHelper pager = new PagerHelper("current_page", "nb_pages");
        pager.updatePager(JsonParser.parseString("{\"current_page\":1,\"nb_pages\":2}").getAsJsonObject());
        // Before ready() is called, the current page counts as not yet loaded, so page 1 is asked
        // for again.
        assertEquals(1, pager.getNextPage());
        pager.ready();
        assertEquals(2, pager.getNextPage());
        // On the last page, once marked ready, getNextPage returns NO_NEXTPAGE.
        pager.setCurrentPage(2);
        pager.ready();
        assertEquals(PagerHelper.NO_NEXTPAGE, pager.getNextPage());
        // cleanPager is expected to drop the ready mark, so the current page 2 is asked for again.
        pager.cleanPager();
        assertEquals(2, pager.getNextPage());
    }

    @Test
    public void dataManagerKeepsObjectsInBundlePrefsAndFragment() {
        Form form = new Form();
        form.setVille("Agen");
        Bundle bundle = new Bundle();
        // Objects are saved and loaded by class. An empty Bundle has no entry for Form and gives
        // null.
        DataManager.save(bundle, form);
        assertEquals("Agen", DataManager.load(bundle, Form.class).getVille());
        assertNull(DataManager.load(new Bundle(), Form.class));

        DataManager.save(context, form);
        assertEquals("Agen", DataManager.load(context, Form.class).getVille());
        // From preferences with nothing stored, load still builds a Form, so its field default nom
        // = Dupont shows through.
        SharedPreferences empty = context.getSharedPreferences("vide", 0);
        assertEquals("Dupont", DataManager.load(empty, Form.class).getNom());

        android.support.v4.app.Fragment fragment = new android.support.v4.app.Fragment();
        DataManager.save(fragment, form);
        assertEquals("Agen", DataManager.load(fragment, Form.class).getVille());
        // The fragment's arguments hold a single key, the class name, so one object per class is
        // kept there.
        assertArrayEquals(new String[] { Form.class.getName() }, fragment.getArguments().keySet().toArray());
    }
}
