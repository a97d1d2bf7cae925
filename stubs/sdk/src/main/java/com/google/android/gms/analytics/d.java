// Stand-in for the analytics SDK's hit builders: d_2 screen view, a_2 event, b exception; a() builds the hit map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class d {
	static class Hit {
		final Map<String, String> fields = new HashMap<String, String>();

		Hit(String type) {
			fields.put("&t", type);
		}

		public Map<String, String> a() {
			return new HashMap<String, String>(fields);
		}
	}

	public static class d_2 extends Hit {
		public d_2() {
			super("screenview");
		}

		public d_2 a(int index, String dimension) {
			fields.put("&cd" + index, dimension);
			return this;
		}
	}

	public static class a_2 extends Hit {
		public a_2() {
			super("event");
		}

		public a_2 a(String category) {
			fields.put("&ec", category);
			return this;
		}

		public a_2 b(String action) {
			fields.put("&ea", action);
			return this;
		}

		public a_2 c(String label) {
			fields.put("&el", label);
			return this;
		}

		public a_2 a(long value) {
			fields.put("&ev", Long.toString(value));
			return this;
		}
	}

	public static class b extends Hit {
		public b() {
			super("exception");
		}

		public b a(String description) {
			fields.put("&exd", description);
			return this;
		}

		public b a(boolean fatal) {
			fields.put("&exf", fatal ? "1" : "0");
			return this;
		}
	}
}
