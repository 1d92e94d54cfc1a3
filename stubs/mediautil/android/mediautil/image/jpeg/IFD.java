// Small working replacement for mediautil's IFD (not served): entries and sub-IFDs, each null while
// it holds none. No entries are parsed here, so getEntries() stays null.
package android.mediautil.image.jpeg;

import java.util.ArrayList;
import java.util.List;

public class IFD {

	private List<Object> entries;
	private List<IFD> ifds;

	public IFD(int tag, int type) {
	}

	public void addIFD(IFD ifd) {
		if (ifds == null)
			ifds = new ArrayList<IFD>();
		ifds.add(ifd);
	}

	public List<Object> getEntries() {
		return entries;
	}

	public IFD[] getIFDs() {
		return ifds == null ? null : ifds.toArray(new IFD[0]);
	}
}
