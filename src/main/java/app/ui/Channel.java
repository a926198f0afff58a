/*
 * Immutable value type for one playlist entry: display name, stream URL, guide ids, group, catchup
 * settings and an optional player choice. M3uParseCoroutine builds one for each #EXTINF/URL pair,
 * and ClickDispatcher matches rows by url.hashCode(). equals compares all nine fields, using
 * null-safe checks for the strings, and hashCode folds the same fields in the same order, so equal
 * channels hash alike.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Channel {
	public final String name;
	public final String url;
	public final String tvgId;
	public final String tvgName;
	public final String group;
	public final String catchup;
	public final String catchupSource;
	/**
	 * Number of catchup days; the parser stores 0 when the attribute is missing or not an integer.
	 */
	public final int catchupDays;
	/**
	 * Null means no player was requested; withVlcPlayer sets it to "vlc".
	 */
	public final String player;

	public Channel(String name, String url, String tvgId, String tvgName, String group, String catchup, String catchupSource, int catchupDays, String player) {
		this.name = name;
		this.url = url;
		this.tvgId = tvgId;
		this.tvgName = tvgName;
		this.group = group;
		this.catchup = catchup;
		this.catchupSource = catchupSource;
		this.catchupDays = catchupDays;
		this.player = player;
	}

	// Copy of the channel that is played with VLC
	public static Channel withVlcPlayer(Channel channel) {
		// Every field except player is carried over, so the copy is unequal to the source unless
		// its player was already "vlc".
		String name = channel.name;
		String url = channel.url;
		return new Channel(name, url, channel.tvgId, channel.tvgName, channel.group, channel.catchup, channel.catchupSource, channel.catchupDays, "vlc");
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof Channel)) {
			return false;
		}
		Channel channel = (Channel) other;
		String name = channel.name;
		// Intrinsics.areEqual treats two nulls as equal, so channels that both lack a tvgId, group
		// and so on can still match.
		if (!Intrinsics.areEqual(this.name, name)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.url, channel.url)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.tvgId, channel.tvgId)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.tvgName, channel.tvgName)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.group, channel.group)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.catchup, channel.catchup)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.catchupSource, channel.catchupSource)) {
			return false;
		}
		if (this.catchupDays != channel.catchupDays) {
			return false;
		}
		if (!Intrinsics.areEqual(this.player, channel.player)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// name and url are dereferenced directly, so both must be non-null or hashCode throws
		// NullPointerException; each later null string contributes 0.
		int g = (this.name.hashCode() * 31 + this.url.hashCode()) * 31;
		String tvgId = this.tvgId;
		int hashCode = (g + (tvgId != null ? tvgId.hashCode() : 0)) * 31;
		String tvgName = this.tvgName;
		int hashCode2 = (hashCode + (tvgName != null ? tvgName.hashCode() : 0)) * 31;
		String group = this.group;
		int hashCode3 = (hashCode2 + (group != null ? group.hashCode() : 0)) * 31;
		String catchup = this.catchup;
		int hashCode4 = (hashCode3 + (catchup != null ? catchup.hashCode() : 0)) * 31;
		String catchupSource = this.catchupSource;
		// catchupDays is added as its raw value; for example, 7 adds 7 before the next multiply by
		// 31.
		int hashCode5 = (((hashCode4 + (catchupSource != null ? catchupSource.hashCode() : 0)) * 31) + this.catchupDays) * 31;
		String player = this.player;
		return hashCode5 + (player != null ? player.hashCode() : 0);
	}

	@Override
	public final String toString() {
		// Null fields print as the text null, since StringBuilder.append does that for a null
		// String.
		StringBuilder sb = new StringBuilder("Channel(name=");
		sb.append(this.name);
		sb.append(", url=");
		sb.append(this.url);
		sb.append(", tvgId=");
		sb.append(this.tvgId);
		sb.append(", tvgName=");
		sb.append(this.tvgName);
		sb.append(", group=");
		sb.append(this.group);
		sb.append(", catchup=");
		sb.append(this.catchup);
		sb.append(", catchupSource=");
		sb.append(this.catchupSource);
		sb.append(", catchupDays=");
		sb.append(this.catchupDays);
		sb.append(", player=");
		sb.append(this.player);
		sb.append(")");
		return sb.toString();
	}
}
