/*
 * Loads key=value configuration from the text of the content element in an XML wiki page, read
 * either from a Subversion repository or from a given stream, and serves it through the IConfig
 * lookups. Both constructors feed parse, which fills one insertion-ordered map that all getters
 * read.
 */
package com.cydevia.maven.plugins.scrum.internal;

import com.cydevia.core.util.xml.DOMHelper;
import com.cydevia.maven.builder.SVNClientHelper;
import com.cydevia.maven.plugins.scrum.IConfig;
import com.cydevia.subterra.base.location.ILocation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.maven.plugin.logging.Log;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class WikiPageConfig implements IConfig
	{
	/**
	 * Matches one pair per line: the key is the run of non-whitespace just before '=' and the
	 * value runs to the newline. A last line without a trailing newline is not matched.
	 */
	private static final Pattern ADMIN_PAGE_PATTERN = Pattern.compile("(\\S*?)=(.*?)\n");

	public WikiPageConfig(SVNRepository repo, ILocation loc, Log log) throws SVNException, IOException,
			ParserConfigurationException, SAXException
		{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		String path = SVNClientHelper.getPath(loc);
		// Revision -1 asks for the latest revision. The returned number is the revision actually
		// fetched and is only logged.
		long rev = repo.getFile(path, -1, null, os);

		log.info("reading configuration from location " + path + " (revision " + rev + ")");

		parse(new ByteArrayInputStream(os.toByteArray()), log);
		}

	public WikiPageConfig(InputStream is, Log log) throws IOException, ParserConfigurationException, SAXException
		{
		parse(is, log);
		}

	private void parse(InputStream is, Log log) throws IOException, ParserConfigurationException, SAXException
		{
		Document doc = DOMHelper.parseDocument(is, null);
		Element contentElem = DOMHelper.getContainedElement(doc.getDocumentElement(), "content");
		String content = DOMHelper.getContainedText(contentElem);

		Matcher matcher = ADMIN_PAGE_PATTERN.matcher(content);
		while (matcher.find())
			{
			String key = matcher.group(1);
			String value = matcher.group(2).trim();

			log.info("config " + key + ": " + value);

			// A repeated key overwrites the earlier value but keeps its first position in the map.
			pairs.put(key, value);
			}
		}

	/**
	 * Field initializers run before constructor bodies, so the map already exists when either
	 * constructor calls parse.
	 */
	private final Map<String, String> pairs = new LinkedHashMap<String, String>();

	@Override
	public String getValue(String key, String defaultValue)
		{
		// Values from parse are never null, so the default is returned only for absent keys.
		if (pairs.containsKey(key))
			return pairs.get(key);
		else
			return defaultValue;
		}

	@Override
	public String[] getArrayValue(String key)
		{
		String value = pairs.get(key);
		// Splits on runs of whitespace, e.g. "a  b c" gives three elements. An absent key gives an
		// empty array.
		if (value != null)
			return value.split("\\s+");
		else
			return new String[0];
		}

	@Override
	public Map<String, String> getMapValue(String keyPrefix)
		{
		LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();

		for (Map.Entry<String, String> pair : pairs.entrySet())
			{
			String key = pair.getKey();
			// Matching keys are returned with the prefix stripped, in file order; e.g. the prefix
			// team. turns team.alpha into alpha.
			if (key.startsWith(keyPrefix))
				{
				String name = key.substring(keyPrefix.length());
				ret.put(name, pair.getValue());
				}
			}
		return ret;
		}
	}
