/*
 * Checks that IFDMakerNoteHandler.load registers each IFD it reads under its parent, in load
 * order, and in the Exif object by offset, and that save writes a four-byte big-endian length.
 */
package com.evrivex.flash.camera;

import static org.junit.Assert.*;

import android.mediautil.image.jpeg.Exif;
import android.mediautil.image.jpeg.IFD;
import android.mediautil.image.jpeg.maker.IFDMakerNoteHandler;

import java.io.ByteArrayOutputStream;
import java.nio.ByteOrder;

import org.junit.Test;

public class IFDMakerNoteHandlerTest {

	@Test
	public void loadRegistersMakerNoteAndSaveWritesItsSize() throws Exception {
		Exif exif = new Exif(ByteOrder.BIG_ENDIAN);
		IFD parent = new IFD(0x8769, 4);
		IFDMakerNoteHandler handler = new IFDMakerNoteHandler();
		handler.load(exif, parent, 0x927c, 7, 120, 1, 1);
		handler.load(exif, parent, 0x927c, 7, 300, 1, 1);
		assertSame(parent.getIFDs()[0], exif.getIFD(120));
		assertSame(parent.getIFDs()[1], exif.getIFD(300));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		handler.save(out, exif, parent);
		// Two registered children give (2 + 2 * 12) * 4 = 104; a fresh IFD with none gives 2 * 4 =
		// 8.
		assertArrayEquals(new byte[] { 0, 0, 0, (2 + 2 * 12) * 4 }, out.toByteArray());

		out.reset();
		handler.save(out, exif, new IFD(0x927c, 7));
		assertArrayEquals(new byte[] { 0, 0, 0, 2 * 4 }, out.toByteArray());
	}
}
