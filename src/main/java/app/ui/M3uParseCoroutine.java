package app.ui;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.sequences.Sequence;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public final class M3uParseCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
	public final String text;

	public M3uParseCoroutine(String text, Continuation continuation) {
		super(2, continuation);
		this.text = text;
	}

	@Override
	public final Object invoke(Object scope, Object completion) {
		return ((M3uParseCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Continuation create(Object scope, Continuation continuation) {
		return new M3uParseCoroutine(text, continuation);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		ResultKt.throwOnFailure(result);
		String text = this.text;
		// The LinkedHashSet drops repeated EPG URLs but keeps first-seen order.
		Collection<String> epgUrls = new LinkedHashSet<>();
		String[] delimiters = {"\r\n", "\n", "\r"};
		Iterator lineIterator = StringsKt.splitToSequence(text, delimiters, false, 0).iterator();
		String extinf;
		String line;
		List<Channel> channels = new ArrayList<>();
		// Each pass collects EPG URLs up to the next #EXTINF line followed by an http(s) stream URL
		while (true) {
		// Resetting extinf here means a non-http line after an #EXTINF discards that entry, and a
		// second #EXTINF before the URL replaces the first; other # lines keep it.
		do {
			extinf = null;
			while (true) {
				if (!lineIterator.hasNext()) {
					// Running out of lines returns the channels and the EPG URLs collected so far.
					return new Playlist(channels, CollectionsKt.toList(epgUrls));
				}
				line = StringsKt.trimEnd(StringsKt.trim((String) lineIterator.next()).toString(), '\r');
				line = StringsKt.removePrefix(line, "\ufeff");
				if (StringsKt.isBlank(line)) continue;
				// Checked before the #EXTM3U skip, so the header line can supply EPG URLs too.
				if (StringsKt.contains(line, "epg-api", true)) {
					Sequence<MatchResult> epgApiMatches = M3uParser.epgApiPattern.findAll(line, 0);
					Iterator<MatchResult> epgApiIterator = epgApiMatches.iterator();
					while (epgApiIterator.hasNext()) {
						MatchResult match = epgApiIterator.next();
						Iterator groupIterator = CollectionsKt.drop(match.getGroupValues(), 1).iterator();
						Object firstValue;
						do {
							if (!groupIterator.hasNext()) {
								firstValue = null;
								break;
							}
							firstValue = groupIterator.next();
						} while (StringsKt.isBlank((String) firstValue));
						// The first non-blank capture group is used; with none, the empty string
						// yields no URLs.
						String epgValue = (String) firstValue;
						if (epgValue == null) {
							epgValue = "";
						}
						Iterable parts = StringsKt.split(epgValue, new char[]{','}, false, 0);
						ArrayList<String> trimmedParts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
						for (String part : (Iterable<String>) parts) {
							trimmedParts.add(StringsKt.trim(part).toString());
						}
						ArrayList<String> httpUrlList = new ArrayList<>();
						for (String url : trimmedParts) {
							if (!StringsKt.startsWith(url, "http://", true) && !StringsKt.startsWith(url, "https://", true)) {
								continue;
							}
							httpUrlList.add(url);
						}
						for (String url : httpUrlList) {
							epgUrls.add(url);
						}
					}
				}
				if (StringsKt.startsWith(line, "#EXTM3U", true)) continue;
				if (StringsKt.startsWith(line, "#EXTINF", true)) {
					extinf = line;
					continue;
				}
				if (!StringsKt.startsWith(line, "#", false) && extinf != null) {
					break;
				}
			}
		} while (!StringsKt.startsWith(line, "http://", true) && !StringsKt.startsWith(line, "https://", true));

		Sequence<MatchResult> attrSequence = M3uParser.attributePattern.findAll(extinf, 0);
        LinkedHashMap attrMap = new LinkedHashMap<>();
		Iterator<MatchResult> attrIterator = attrSequence.iterator();
		while (attrIterator.hasNext()) {
			MatchResult match = attrIterator.next();
			// Keys are lowercased with Locale.ROOT so that TVG-ID matches tvg-id; a repeated key
			// keeps its last value.
			String key = match.getGroupValues().get(1).toLowerCase(Locale.ROOT);
			attrMap.put(key, match.getGroupValues().get(2));
		}

		// The name is the text after the first comma, so #EXTINF:-1 tvg-id="a",News gives News;
		// with no comma the whole #EXTINF line is used.
		String name = StringsKt.trim(StringsKt.substringAfter(extinf, ',', extinf)).toString();

		if (StringsKt.isBlank(name)) {
			// Only null falls through, so a tvg-name that is present but blank is kept as the
			// name.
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
		// Group and player are trimmed and become null when blank; the other attributes are stored
		// as captured.
		if (groupTitle == null || (group = StringsKt.trim(groupTitle).toString()) == null || StringsKt.isBlank(group)) {
			group = null;
		}
		String catchup = (String) attrMap.get("catchup");
		String catchupSource = (String) attrMap.get("catchup-source");
		String catchupDaysText = (String) attrMap.get("catchup-days");
		Integer parsedDays;
		int catchupDays;
		// For example, catchup-days=7 gives 7, while a missing or non-numeric value such as 7d
		// gives 0.
		if (catchupDaysText != null && (parsedDays = StringsKt.toIntOrNull(catchupDaysText)) != null) {
			catchupDays = parsedDays;
		} else {
			catchupDays = 0;
		}
		String playerValue = (String) attrMap.get("player");
		String player;
		if (playerValue == null || (player = StringsKt.trim(playerValue).toString()) == null || StringsKt.isBlank(player)) {
			player = null;
		}

		Channel channel = new Channel(name, line, tvgId, tvgName, group, catchup, catchupSource, catchupDays, player);
		channels.add(channel);
		}
	}
}
