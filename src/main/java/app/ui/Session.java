/*
 * Holds a username, a token and an optional password as an immutable value with field-based
 * equals, hashCode and toString.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * Equality and hash use all three fields. password may be null, and username and token are passed
 * to a null check on construction.
 */
public final class Session {
    public final String username;
    public final String token;
    public final String password;

    public Session(String username, String token, String password) {
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(token, "token");
        this.username = username;
        this.token = token;
        this.password = password;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Session)) {
            return false;
        }
        Session session = (Session) other;
        if (!Intrinsics.areEqual(this.username, session.username)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.token, session.token)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.password, session.password)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        String password = this.password;
        // A null password adds 0. For example, username "a" (97), token "b" (98) and no password
        // give (97*31 + 98)*31 = 96255.
        return ((this.username.hashCode() * 31) + this.token.hashCode()) * 31 + (password == null ? 0 : password.hashCode());
    }

    public final String toString() {
        // Prints every field as stored, for example "Session(username=a, token=b, password=null)".
        StringBuilder sb = new StringBuilder("Session(username=");
        sb.append(this.username);
        sb.append(", token=");
        sb.append(this.token);
        sb.append(", password=");
        sb.append(this.password);
        sb.append(")");
        return sb.toString();
    }
}
