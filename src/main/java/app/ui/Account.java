/*
 * Holds a username and password as an immutable value. Equality, hashing and the text form are all
 * built from both strings, so two instances with equal strings are equal and hash alike.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Account {
    public final String username;
    public final String password;

    public Account(String username, String password) {
        // Null for either value is rejected here, so hashCode and equals never meet a null field.
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(password, "password");
        this.username = username;
        this.password = password;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Account)) {
            return false;
        }
        Account account = (Account) other;
        return Intrinsics.areEqual(this.username, account.username) && Intrinsics.areEqual(this.password, account.password);
    }

    @Override
    public final int hashCode() {
        // The result is 31 times the username hash plus the password hash. For example, hashes 1
        // and 2 give 33.
        return this.password.hashCode() + (this.username.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Account(username=" + this.username + ", password=" + this.password + ")";
    }
}
