// Small working replacement for mediautil's IFDParsingException (not served).
package android.mediautil.image.jpeg;

public class IFDParsingException extends Exception {
}
