package app.ui;

import app.webshare.WebshareUtils;
import app.beltator.BeltatorUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;

public final class M3uParseCoroutine extends A1.i implements F1.p_2 {
	public final String text;

	public M3uParseCoroutine(String text, y1.d_2 continuation) {
		super(continuation);
		this.text = text;
	}

	@Override
	public final Object f(Object obj, Object obj2) {
		return ((M3uParseCoroutine) g((L1.s_2) obj, (y1.d_2) obj2)).i(u1.g_2.c);
	}

	@Override
	public final y1.d_2 g(Object obj, y1.d_2 continuation) {
		return new M3uParseCoroutine(text, continuation);
	}

	@Override
	public final Object i(Object obj) {
		WebshareUtils.throwIfFailure(obj);
		G1.n_2 attributePattern = M3uParser.attributePattern;
		String text = this.text;
		// Keeps EPG URLs in first-seen order and drops duplicates.
		Collection<String> epgUrls = new LinkedHashSet<>();
		String[] delimiters = {"\r\n", "\n", "\r"};
		Iterator lineIterator = K1.i.Z(text, delimiters, false, 0).iterator();
		String extinf;
		String it;
		// Collects EPG URLs until the first #EXTINF line followed by an http(s) stream URL
		do {
			extinf = null;
			while (true) {
				if (!lineIterator.hasNext()) {
					// Running out of lines returns v1.q_2.g as the channel list, with the EPG URLs
					// collected so far.
					return new Playlist(v1.q_2.g, v1.i.v0(epgUrls));
				}
				H1.c_2 range = (H1.c_2) lineIterator.next();
				it = K1.i.o0(K1.i.n0(K1.i.g0(text, range)).toString(), '\r');
				it = K1.i.b0(it, "\ufeff");
				if (K1.i.W(it)) continue;
				// The case-insensitive epg-api scan runs on every line, including #EXTM3U and
				// #EXTINF ones. Each match's first non-blank group is split on commas, and only
				// http(s) entries are kept.
				if (K1.i.R(it, "epg-api", true)) {
					J1.e epgApiLine = G1.n_2.a(M3uParser.epgApiPattern, it);
					J1.d_2 epgApiIterator = new J1.d_2(epgApiLine);
					while (epgApiIterator.hasNext()) {
						K1.e match = (K1.e) epgApiIterator.next();
						Iterator groupIterator = v1.i.m0(match.a()).iterator();
						Object group;
						do {
							if (!groupIterator.hasNext()) {
								group = null;
								break;
							}
							group = groupIterator.next();
						} while (K1.i.W((String) group));
						String data = (String) group;
						if (data == null) {
							data = "";
						}
						Iterable splitSequence = K1.i.e0(data, new char[]{','});
						ArrayList<String> urlArray = new ArrayList<>(v1.k_2.i0(splitSequence));
						for (String value : (Iterable<String>) splitSequence) {
							urlArray.add(K1.i.n0(value).toString());
						}
						ArrayList<String> httpUrlList = new ArrayList<>();
						for (String url : urlArray) {
							if (!K1.q_2.Q(url, "http://", true) && !K1.q_2.Q(url, "https://", true)) {
								continue;
							}
							httpUrlList.add(url);
						}
						for (String urlStr2 : httpUrlList) {
							epgUrls.add(urlStr2);
						}
					}
				}
				if (K1.q_2.Q(it, "#EXTM3U", true)) continue;
				if (K1.q_2.Q(it, "#EXTINF", true)) {
					extinf = it;
					continue;
				}
				// A non-# line after an #EXTINF ends the inner loop. If that line is not an
				// http(s) URL, the outer loop resets extinf and the search continues.
				if (!K1.q_2.Q(it, "#", false) && extinf != null) {
					break;
				}
			}
		} while (!K1.q_2.Q(it, "http://", true) && !K1.q_2.Q(it, "https://", true));

		J1.e attrSequence = G1.n_2.a(M3uParser.attributePattern, extinf);
        LinkedHashMap attrMap = new LinkedHashMap<>();
		J1.d_2 attrIterator = new J1.d_2(attrSequence);
		while (attrIterator.hasNext()) {
			K1.e match = (K1.e) attrIterator.next();
			// Keys are lowercased with Locale.ROOT, so "TVG-ID" matches "tvg-id" whatever the
			// device locale. A repeated key keeps its last value.
			String key = ((String) ((K1.d_2) match.a()).get(1)).toLowerCase(Locale.ROOT);
			attrMap.put(key, ((K1.d_2) match.a()).get(2));
		}

		String name = K1.i.n0(K1.i.i0(extinf, ',')).toString();

		// A blank display name falls back to tvg-name, then tvg-id, then "Kanál". A present but
		// blank tvg-name is still used.
		if (K1.i.W(name)) {
			name = (String) attrMap.get("tvg-name");
			if (name == null) {
				name = (String) attrMap.get("tvg-id");
				if (name == null) {
					name = "Kan\u00e1l";
				}
			}
		}

		String tvgId = (String) attrMap.get("tvg-id");
		String tvgName = (String) attrMap.get("tvg-name");
		String groupTitle = (String) attrMap.get("group-title");
		String group;
		// A blank group-title is stored as null.
		if (groupTitle == null || (group = K1.i.n0(groupTitle).toString()) == null || K1.i.W(group)) {
			group = null;
		}
		String catchup = (String) attrMap.get("catchup");
		String catchupSource = (String) attrMap.get("catchup-source");
		String catchupDaysText = (String) attrMap.get("catchup-days");
		Integer parsedDays;
		int catchupDays;
		// A catchup-days value that is missing or not an integer becomes 0.
		if (catchupDaysText != null && (parsedDays = K1.p_2.K(catchupDaysText)) != null) {
			catchupDays = parsedDays;
		} else {
			catchupDays = 0;
		}
		String playerValue = (String) attrMap.get("player");
		String player;
		// A blank player value is stored as null.
		if (playerValue == null || (player = K1.i.n0(playerValue).toString()) == null || K1.i.W(player)) {
			player = null;
		}

		Channel channel = new Channel(name, it, tvgId, tvgName, group, catchup, catchupSource, catchupDays, player);
		return new Playlist(BeltatorUtils.listOf(channel), v1.i.v0(epgUrls));
	}
}
