package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.UAFException;
import com.google.gson.GsonBuilder;

/**
 * Fields are boxed Short so that values missing from parsed JSON stay null, which validate can
 * then detect.
 */
public class Version implements UAFObject {

	public Short major;
	public Short minor;

    /**
     * constructor of Version class
     */
    public Version() {
        // The no-argument constructor gives version 1.0, the only value isValid and validate
        // accept.
        this.major = 1;
        this.minor = 0;
    }

	/**
	 * constructor of Version class
	 */
	public Version(int major, int minor) {
		// Narrows to short, so values outside the short range wrap; for example 65536 becomes 0.
		this.major = (short) major;
		this.minor = (short) minor;
	}

	public static boolean isValid(Version v) {
		if (v.major == 1 && v.minor == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Compare two Version objects by value of major and minor.
	 */
	public boolean equals(Version ver) {
		// getMajor returns a primitive short, so the boxed field is unboxed and compared by value,
		// not by reference.
		if (this.major != ver.getMajor()) {
			return false;
		}
		if (this.minor != ver.getMinor()) {
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc} - UAFObject
	 */
	@Override
    public void fromJSON(String jsonString) {
        Version v = new GsonBuilder().setPrettyPrinting().create().fromJson(jsonString, Version.class);
        this.major = v.getMajor();
        this.minor = v.getMinor();
    }

	/**
	 * @return the major
	 */
	public short getMajor() {
		// Unboxes the field, so a null major throws NullPointerException. validate reads the
		// fields directly and can report null as UAFException(4) instead.
		return major;
	}

	/**
	 * @return the minor
	 */
	public short getMinor() {
		return minor;
	}

	/**
	 * @param major
	 *            the major to set
	 */
	public void setMajor(short major) {
		this.major = major;
	}

	/**
	 * @param minor
	 *            the minor to set
	 */
	public void setMinor(short minor) {
		this.minor = minor;
	}

	/**
	 * {@inheritDoc} - UAFObject
	 */
	@Override
	public String toJSON() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}

	/**
	 * {@inheritDoc} - UAFObject
	 */
	@Override
	public void validate() {
		// Rejects missing fields and any version other than 1.0 with the same code 4.
		try {
			if (major == null || minor == null) {
				throw new UAFException(4);
			}

			if (major != 1 || minor != 0) {
				throw new UAFException(4);
			}
		} catch (Throwable t) {
			// Rethrows the same exception object unchanged, so callers see UAFException even
			// though validate declares no checked exceptions.
			throw sneakyThrow(t);
		}
	}

	// rethrows any exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
