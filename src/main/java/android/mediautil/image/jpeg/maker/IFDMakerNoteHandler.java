/*
 * Handles a maker note that is stored as a nested IFD. load wraps the tag and type in a new IFD,
 * has the Exif fill it from offset ival, and attaches it to the parent. save writes a 4-byte value
 * derived from the child's entry and sub-IFD counts.
 */
package android.mediautil.image.jpeg.maker;

import android.mediautil.image.jpeg.Exif;
import android.mediautil.image.jpeg.IFD;
import android.mediautil.image.jpeg.IFDParsingException;

import java.io.IOException;
import java.io.OutputStream;

public class IFDMakerNoteHandler implements MakerNoteHandler {

  public void load(Exif exif, IFD parent, int tag, int type, int ival, int ivalcount, int typelen) throws IFDParsingException {
    IFD makeIFD = new IFD(tag, type);
    exif.storeIFD(ival, makeIFD);
    parent.addIFD(makeIFD);
  }

  public void save(OutputStream writer, Exif exif, IFD makernote) throws IOException {
    writer.write(exif.n2s((getSizeInBytes(makernote)*4),4));
  }

  /**
   * Counts 2 bytes for the entry count plus 12 per entry or child IFD, with a null list counting
   * as zero; for example, 3 entries and 1 sub-IFD give 2+4*12=50.
   */
  private int getSizeInBytes(IFD makerNote) {
    int totalIf = 0;
    if (makerNote.getEntries()!=null) totalIf+=makerNote.getEntries().size();
    if (makerNote.getIFDs()!=null) totalIf+=  makerNote.getIFDs().length;
    return 2 + totalIf * 12;
  }




}
