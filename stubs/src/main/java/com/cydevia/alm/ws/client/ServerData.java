// Stand-in for the ALM server (com.cydevia.alm.ws.client), which cannot be had: the data it serves,
// read from every *.xml file of its data folder (format in README.md, "The ALM server stand-in"),
// and the work items and revisions indexed for Lucene queries.
package com.cydevia.alm.ws.client;

import com.cydevia.core.util.xml.DOMHelper;
import com.cydevia.subterra.base.data.identification.LocalId;
import com.cydevia.subterra.base.data.identification.ObjectId;
import com.cydevia.subterra.base.location.ILocation;
import com.cydevia.subterra.base.location.Location;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.ByteBuffersDirectory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class ServerData {
    static final String PREFIX = "subterra:data-service:objects:";
    static final String REPOSITORY = "default";
    /** Fields that hold the id of another object, and are queried as "field.id". */
    private static final List<String> ID_FIELDS = Arrays.asList("author", "assignee", "timePoint", "categories");

    static final class Group {
        String id, name, location;
        Group parent;
        final List<Group> groups = new ArrayList<Group>();
        final List<Project> projects = new ArrayList<Project>();
    }

    static final class Project {
        String id, name, location;
        Group group;
        final List<String> users = new ArrayList<String>();
        final Map<String, String> categories = new LinkedHashMap<String, String>();
        final Map<String, Element> timePoints = new LinkedHashMap<String, Element>();
    }

    /** A work item: its current fields, its earlier states, links, attachments and hyperlinks. */
    static final class Item {
        String id;
        Project project;
        int since;
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        final List<Element> earlier = new ArrayList<Element>();
        final List<String[]> links = new ArrayList<String[]>();
        final List<String> attachments = new ArrayList<String>(), hyperlinks = new ArrayList<String>();
        final List<String> revisions = new ArrayList<String>();

        /** The fields as they stood at the revision, or null when the item did not exist yet. */
        Map<String, String> fieldsAt(String revision) {
            if (revision == null) {
                return fields;
            }
            int rev = Integer.parseInt(revision);
            if (rev < since) {
                return null;
            }
            Map<String, String> state = new LinkedHashMap<String, String>(fields);
            for (Element was : earlier) {
                if (Integer.parseInt(was.getAttribute("until")) > rev) {
                    for (Map.Entry<String, String> a : attributes(was).entrySet()) {
                        if (a.getValue().length() == 0) {
                            state.remove(a.getKey());
                        } else {
                            state.put(a.getKey(), a.getValue());
                        }
                    }
                }
            }
            return state;
        }
    }

    final Map<String, String> passwords = new LinkedHashMap<String, String>();
    final Map<String, String> userNames = new LinkedHashMap<String, String>();
    final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    final Map<String, Project> projects = new LinkedHashMap<String, Project>();
    final Map<String, Item> items = new LinkedHashMap<String, Item>();
    /** Each enumeration's field key and options, by enumeration id. */
    final Map<String, String> enumKeys = new LinkedHashMap<String, String>();
    final Map<String, List<Element>> enumOptions = new LinkedHashMap<String, List<Element>>();
    final Map<String, List<String>> revisions = new LinkedHashMap<String, List<String>>();
    final List<Item> itemList;
    final List<String> revisionList;
    long dayLength = 8 * 3600000L;
    private final Index itemIndex, revisionIndex;

    ServerData(File folder) throws Exception {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".xml"));
        if (files == null) {
            throw new IOException("no server data folder " + folder);
        }
        Arrays.sort(files);
        for (File file : files) {
            Element root = DOMHelper.parseDocument(new FileInputStream(file), null).getDocumentElement();
            if (root.hasAttribute("dayHours")) {
                dayLength = (long) (Double.parseDouble(root.getAttribute("dayHours")) * 3600000L);
            }
            for (Element e : DOMHelper.getContainedElements(root)) {
                if (e.getTagName().equals("user")) {
                    passwords.put(e.getAttribute("id"), e.getAttribute("password"));
                    userNames.put(e.getAttribute("id"), e.getAttribute("name"));
                } else if (e.getTagName().equals("group")) {
                    readGroup(e, null);
                } else if (e.getTagName().equals("enum")) {
                    enumKeys.put(e.getAttribute("id"), e.getAttribute("key"));
                    enumOptions.computeIfAbsent(e.getAttribute("id"), id -> new ArrayList<Element>()).addAll(DOMHelper.getContainedElements(e, "option"));
                } else if (e.getTagName().equals("revision")) {
                    revisions.put(e.getAttribute("name"), split(e.getAttribute("items")));
                }
            }
        }
        itemList = new ArrayList<Item>(items.values());
        revisionList = new ArrayList<String>(revisions.keySet());
        List<Map<String, List<String>>> docs = new ArrayList<Map<String, List<String>>>();
        for (Map.Entry<String, List<String>> r : revisions.entrySet()) {
            Map<String, List<String>> doc = new LinkedHashMap<String, List<String>>();
            doc.put("name", Collections.singletonList(r.getKey()));
            doc.put("linkedWorkItems", new ArrayList<String>());
            for (String id : r.getValue()) {
                Item item = item(id);
                item.revisions.add(r.getKey());
                doc.get("linkedWorkItems").add(uri(item));
            }
            docs.add(doc);
        }
        revisionIndex = new Index(docs);
        docs.clear();
        for (Item item : itemList) {
            docs.add(indexFields(item));
        }
        itemIndex = new Index(docs);
    }

    private void readGroup(Element e, Group parent) {
        Group group = groups.get(e.getAttribute("id"));
        if (group == null) {
            group = new Group();
            group.id = e.getAttribute("id");
            group.parent = parent;
            groups.put(group.id, group);
            if (parent != null) {
                parent.groups.add(group);
            }
        }
        group.name = e.hasAttribute("name") ? e.getAttribute("name") : group.name;
        group.location = e.hasAttribute("location") ? e.getAttribute("location") : group.location;
        for (Element g : DOMHelper.getContainedElements(e, "group")) {
            readGroup(g, group);
        }
        for (Element p : DOMHelper.getContainedElements(e, "project")) {
            readProject(p, group);
        }
    }

    private void readProject(Element e, Group group) {
        Project project = projects.get(e.getAttribute("id"));
        if (project == null) {
            project = new Project();
            project.id = e.getAttribute("id");
            project.group = group;
            group.projects.add(project);
            projects.put(project.id, project);
        }
        project.name = e.hasAttribute("name") ? e.getAttribute("name") : project.name;
        project.location = e.hasAttribute("location") ? e.getAttribute("location") : project.location;
        project.users.addAll(split(e.getAttribute("users")));
        for (Element c : DOMHelper.getContainedElements(e, "category")) {
            project.categories.put(c.getAttribute("id"), c.getAttribute("name"));
        }
        for (Element t : DOMHelper.getContainedElements(e, "timePoint")) {
            project.timePoints.put(t.getAttribute("id"), t);
        }
        for (Element w : DOMHelper.getContainedElements(e, "workItem")) {
            Item item = new Item();
            item.project = project;
            item.fields.putAll(attributes(w));
            item.id = item.fields.remove("id");
            String since = item.fields.remove("since");
            item.since = since == null ? 0 : Integer.parseInt(since);
            for (Element c : DOMHelper.getContainedElements(w)) {
                if (c.getTagName().equals("was")) {
                    item.earlier.add(c);
                } else if (c.getTagName().equals("link")) {
                    item.links.add(new String[] { c.getAttribute("role"), c.getAttribute("to") });
                } else if (c.getTagName().equals("attachment")) {
                    item.attachments.add(c.getAttribute("fileName"));
                } else if (c.getTagName().equals("hyperlink")) {
                    item.hyperlinks.add(c.getAttribute("url"));
                }
            }
            // later states first, so that fieldsAt applies the earliest state last
            item.earlier.sort((a, b) -> Integer.parseInt(b.getAttribute("until")) - Integer.parseInt(a.getAttribute("until")));
            items.put(item.id, item);
        }
    }

    /**
     * The terms a work item is found by: each field under its name (the user fields as
     * "author.id" and "assignee.id", the time point as "timePoint.id" and "timePoint.time"),
     * dates as yyyyMMdd, enumeration options also by their standardOptionId, and "HAS_VALUE" for
     * every field that has a value.
     */
    private Map<String, List<String>> indexFields(Item item) {
        Map<String, List<String>> doc = new LinkedHashMap<String, List<String>>();
        doc.put("id", Arrays.asList(item.id, item.project.id + "/" + item.id));
        doc.put("project.id", Collections.singletonList(item.project.id));
        for (Map.Entry<String, String> f : item.fields.entrySet()) {
            String name = ID_FIELDS.contains(f.getKey()) ? f.getKey() + ".id" : f.getKey();
            List<String> values = new ArrayList<String>();
            for (String v : split(f.getValue())) {
                values.add(v.matches("\\d{4}-\\d{2}-\\d{2}") ? v.replace("-", "") : v);
                String standard = standardOptionId(f.getKey(), v);
                if (standard != null) {
                    values.add(standard);
                }
            }
            doc.put(name, values);
        }
        Element timePoint = item.project.timePoints.get(item.fields.get("timePoint"));
        if (timePoint != null) {
            doc.put("timePoint.time", Collections.singletonList(timePoint.getAttribute("time").replace("-", "")));
        }
        List<String> links = new ArrayList<String>();
        for (String[] link : item.links) {
            links.add(uri(item(link[1])));
        }
        doc.put("linkedWorkItems", links);
        doc.put("linkedRevisions", item.revisions);
        doc.put("attachments.fileName", item.attachments);
        doc.put("hyperlinks", item.hyperlinks);
        return doc;
    }

    private String standardOptionId(String key, String optionId) {
        for (Map.Entry<String, String> e : enumKeys.entrySet()) {
            if (key.equals(e.getValue())) {
                for (Element option : enumOptions.get(e.getKey())) {
                    if (optionId.equals(option.getAttribute("id"))) {
                        for (Element p : DOMHelper.getContainedElements(option, "property")) {
                            if (p.getAttribute("key").equals("standardOptionId")) {
                                return p.getAttribute("value");
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    Item item(String id) {
        Item item = items.get(id);
        if (item == null) {
            throw new IllegalArgumentException("no work item " + id);
        }
        return item;
    }

    List<Item> queryItems(String query) throws RemoteException {
        List<Item> result = new ArrayList<Item>();
        for (int i : itemIndex.search(query)) {
            result.add(itemList.get(i));
        }
        return result;
    }

    int countItems(String query) throws RemoteException {
        return itemIndex.search(query).size();
    }

    List<String> queryRevisions(String query) throws RemoteException {
        List<String> result = new ArrayList<String>();
        for (int i : revisionIndex.search(query)) {
            result.add(revisionList.get(i));
        }
        return result;
    }

    static String uri(String context, String prototype, String name) {
        return PREFIX + new ObjectId(context, new LocalId(prototype, name, null)).toNormalizedString();
    }

    static String uri(Item item) {
        return uri(item.project.id, "WorkItem", item.id);
    }

    static ILocation rootOf(Project project) {
        return Location.deserializeLocation(project.location).getParentLocation().getParentLocation();
    }

    static List<String> split(String s) {
        List<String> list = new ArrayList<String>();
        for (String part : s.trim().split("\\s+")) {
            if (part.length() > 0) {
                list.add(part);
            }
        }
        return list;
    }

    static Map<String, String> attributes(Element e) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            Node a = e.getAttributes().item(i);
            if (!a.getNodeName().equals("until")) {
                map.put(a.getNodeName(), a.getNodeValue());
            }
        }
        return map;
    }

    /**
     * A Lucene index over documents of untokenized terms, searched with the classic query
     * parser. A query term is one term, '/' needs no escaping, and a clause whose parts are all
     * NOT parts matches every document but those.
     */
    private static final class Index {
        private static final Analyzer UNTOKENIZED = new Analyzer() {
            @Override
            protected TokenStreamComponents createComponents(String fieldName) {
                throw new UnsupportedOperationException("terms are not analyzed");
            }
        };

        private final IndexSearcher searcher;

        Index(List<Map<String, List<String>>> docs) throws IOException {
            ByteBuffersDirectory directory = new ByteBuffersDirectory();
            try (IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(UNTOKENIZED))) {
                for (int i = 0; i < docs.size(); i++) {
                    Document doc = new Document();
                    doc.add(new StoredField("#", i));
                    for (Map.Entry<String, List<String>> f : docs.get(i).entrySet()) {
                        for (String v : f.getValue()) {
                            doc.add(new StringField(f.getKey(), v, Field.Store.NO));
                        }
                        if (!f.getValue().isEmpty()) {
                            doc.add(new StringField("HAS_VALUE", f.getKey(), Field.Store.NO));
                        }
                    }
                    writer.addDocument(doc);
                }
            }
            searcher = new IndexSearcher(DirectoryReader.open(directory));
        }

        List<Integer> search(String query) throws RemoteException {
            if (query == null || query.trim().length() == 0) {
                throw new RemoteException("empty query");
            }
            QueryParser parser = new QueryParser("id", UNTOKENIZED) {
                @Override
                protected Query getFieldQuery(String field, String text, boolean quoted) {
                    return new TermQuery(new Term(field, text));
                }
            };
            parser.setAllowLeadingWildcard(true);
            List<Integer> result = new ArrayList<Integer>();
            try {
                Query q = matchAllButNegated(parser.parse(query.replace("/", "\\/")));
                for (ScoreDoc d : searcher.search(q, Math.max(1, searcher.getIndexReader().maxDoc())).scoreDocs) {
                    result.add(searcher.storedFields().document(d.doc).getField("#").numericValue().intValue());
                }
            } catch (ParseException e) {
                throw new RemoteException("bad query '" + query + "': " + e.getMessage());
            } catch (IOException | IndexSearcher.TooManyClauses e) {
                throw new RemoteException("query '" + query + "' failed", e);
            }
            Collections.sort(result);
            return result;
        }

        private static Query matchAllButNegated(Query q) {
            if (!(q instanceof BooleanQuery)) {
                return q;
            }
            BooleanQuery.Builder b = new BooleanQuery.Builder();
            boolean positive = false;
            for (BooleanClause c : (BooleanQuery) q) {
                b.add(matchAllButNegated(c.getQuery()), c.getOccur());
                positive |= c.getOccur() != BooleanClause.Occur.MUST_NOT;
            }
            if (!positive) {
                b.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);
            }
            return b.build();
        }
    }
}
