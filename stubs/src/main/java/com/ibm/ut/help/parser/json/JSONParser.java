/*
 * Stand-in for the help server's JSON parser: reads JSON through Jackson into JSONElements, lists
 * and strings (numbers and booleans as their text); an empty body gives an empty JSONElement.
 */
package com.ibm.ut.help.parser.json;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

public class JSONParser {

	public JSONElement parse(InputStream in) throws IOException {
		JsonNode node = JSONElement.MAPPER.readTree(in);
		return (node != null && node.isObject()) ? (JSONElement) convert(node) : new JSONElement();
	}

	private static Object convert(JsonNode node) {
		if (node.isObject()) {
			JSONElement element = new JSONElement();
			Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
			while (fields.hasNext()) {
				Map.Entry<String, JsonNode> field = fields.next();
				if (!field.getValue().isNull()) {
					element.put(field.getKey(), convert(field.getValue()));
				}
			}
			return element;
		}
		if (node.isArray()) {
			List<Object> list = new ArrayList<Object>();
			for (JsonNode item : node) {
				list.add(convert(item));
			}
			return list;
		}
		return node.asText();
	}
}
