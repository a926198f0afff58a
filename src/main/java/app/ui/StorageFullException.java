/*
 * IOException with a fixed message for too little storage during APK updates.
 */
package app.ui;

import java.io.IOException;

public final class StorageFullException extends IOException {
    public StorageFullException() {
        super("Not enough storage for APK update");
    }
}
