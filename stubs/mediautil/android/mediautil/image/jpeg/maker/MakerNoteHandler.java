// Small working replacement for mediautil's MakerNoteHandler (not served): the two methods that
// IFDMakerNoteHandler implements.
package android.mediautil.image.jpeg.maker;

import android.mediautil.image.jpeg.Exif;
import android.mediautil.image.jpeg.IFD;
import android.mediautil.image.jpeg.IFDParsingException;

import java.io.IOException;
import java.io.OutputStream;

public interface MakerNoteHandler {

	void load(Exif exif, IFD parent, int tag, int type, int ival, int ivalcount, int typelen) throws IFDParsingException;

	void save(OutputStream writer, Exif exif, IFD makernote) throws IOException;
}
