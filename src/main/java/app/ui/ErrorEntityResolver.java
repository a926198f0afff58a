/*
 * SAX entity resolver that refuses every external entity. Whatever the publicId or systemId,
 * resolveEntity throws a SAXException carrying the localized server_response_dtd_not_allowed text,
 * so a parser using it stops at the first external DTD or entity it would have to load. The kind
 * only selects which activity type supplies the message string.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import eu.belvavo.app.KinoActivity;
import eu.belvavo.app.BeltatorPlayerActivity;
import eu.belvavo.app.R;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class ErrorEntityResolver implements EntityResolver {
    public final int kind;
    public final AppCompatActivity activity;

    public ErrorEntityResolver(AppCompatActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // org.xml.sax.EntityResolver
    public final InputSource resolveEntity(String publicId, String systemId) throws SAXException {
        AppCompatActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                // kind 0 needs a KinoActivity and every other kind a BeltatorPlayerActivity; a
                // mismatch throws ClassCastException.
                KinoActivity kinoActivity = (KinoActivity) activity;
                throw new SAXException(kinoActivity.getString(R.string.server_response_dtd_not_allowed));
            }
            default: {
                BeltatorPlayerActivity beltatorPlayerActivity = (BeltatorPlayerActivity) activity;
                throw new SAXException(beltatorPlayerActivity.getString(R.string.server_response_dtd_not_allowed));
            }
        }
    }
}
