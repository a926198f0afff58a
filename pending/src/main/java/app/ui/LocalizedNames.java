package app.ui;

/**
 * Display names of one category in Slovak, Czech and Hungarian.
 */
public final class LocalizedNames {

    public final String sk;

    public final String cs;

    public final String hu;

    public LocalizedNames(String sk, String cs, String hu) {
        this.sk = sk;
        this.cs = cs;
        this.hu = hu;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LocalizedNames)) {
            return false;
        }
        LocalizedNames localizedNames = (LocalizedNames) obj;
        return G1.g_2.a(this.sk, localizedNames.sk) && G1.g_2.a(this.cs, localizedNames.cs) && G1.g_2.a(this.hu, localizedNames.hu);
    }

    @Override
    public final int hashCode() {
        // hashCode calls sk.hashCode() and hu.hashCode() directly, so both must be non-null before
        // hashing, even though the constructor accepts null.
        return this.hu.hashCode() + E.h_2.g(this.sk.hashCode() * 31, 31, this.cs);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Names(sk=");
        sb.append(this.sk);
        sb.append(", cs=");
        sb.append(this.cs);
        sb.append(", hu=");
        return E.h_2.m(sb, this.hu, ")");
    }
}
