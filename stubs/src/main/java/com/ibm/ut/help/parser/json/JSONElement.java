/*
 * Stand-in for the help server's JSON object: a Properties whose values are strings, lists and
 * other JSON objects; toString writes it as JSON through Jackson.
 */
package com.ibm.ut.help.parser.json;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

public class JSONElement extends Properties {

	private static final long serialVersionUID = 1L;

	static final ObjectMapper MAPPER = new ObjectMapper().registerModule(new SimpleModule().addSerializer(JSONElement.class,
			new StdSerializer<JSONElement>(JSONElement.class) {
				private static final long serialVersionUID = 1L;

				@Override
				public void serialize(JSONElement json, JsonGenerator gen, SerializerProvider provider) throws IOException {
					gen.writeStartObject();
					for (Map.Entry<Object, Object> entry : json.entrySet()) {
						gen.writeObjectField(entry.getKey().toString(), entry.getValue());
					}
					gen.writeEndObject();
				}
			}));

	@Override
	public synchronized String toString() {
		try {
			return MAPPER.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}
}
