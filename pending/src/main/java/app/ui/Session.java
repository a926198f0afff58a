package app.ui;

/**
 * Equality and hash use all three fields. password may be null, and username and token are passed
 * to G1.g_2.e on construction.
 */
public final class Session {
    public final String username;
    public final String token;
    public final String password;

    public Session(String username, String token, String password) {
        G1.g_2.e(username, "username");
        G1.g_2.e(token, "token");
        this.username = username;
        this.token = token;
        this.password = password;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Session)) {
            return false;
        }
        Session session = (Session) obj;
        if (!G1.g_2.a(this.username, session.username)) {
            return false;
        }
        if (!G1.g_2.a(this.token, session.token)) {
            return false;
        }
        if (!G1.g_2.a(this.password, session.password)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        String password = this.password;
        // A null password contributes 0 to the hash.
        return E.h_2.g(this.username.hashCode() * 31, 31, this.token) + (password == null ? 0 : password.hashCode());
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Session(username=");
        sb.append(this.username);
        sb.append(", token=");
        sb.append(this.token);
        sb.append(", password=");
        return E.h_2.m(sb, this.password, ")");
    }
}
