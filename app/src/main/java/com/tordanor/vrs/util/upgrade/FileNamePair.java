/*
 * Holds one source/target path pair plus a noWarn flag. The constructor rejects null paths,
 * trailing slashes and identical absolute paths, records whether each side is absolute, and strips
 * leading slashes from relative sides. Equality and hashing use only the two paths, so a Set keeps
 * one pair per from/to combination.
 */
package com.tordanor.vrs.util.upgrade;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

public class FileNamePair {
	private String from;
	private boolean fromIsAbsolute = false;
	private String to;
	private boolean toIsAbsolute = false;
	/**
	 * Read by copyFiles to silence the warning for a missing source.
	 */
	private boolean noWarn = false;

	public FileNamePair(String from, String to, boolean noWarn) throws Exception {
		// Assigned before validation so the toString in any exception message shows the raw
		// inputs; the absolute flags are still false then and print as (Rel).
		this.from = from;
		this.to = to;
		this.noWarn = noWarn;

		if (from == null) {
			throw new Exception("Can't create FileNamePair - from is null. " + this);
		}

		if (to == null) {
			throw new Exception("Can't create FileNamePair - to is null. " + this);
		}

		// Both separators are checked, so "conf/" and "conf\" are both rejected.
		if (from.endsWith("/") || from.endsWith("\\")) {
			throw new Exception("Can't create FileNamePair - from has a trailing slash. " + this);
		}

		if (to.endsWith("/") || to.endsWith("\\")) {
			throw new Exception("Can't create FileNamePair - to has a trailing slash. " + this);
		}

		File fromFile = new File(from);
		if (fromFile.isAbsolute()) {
			this.fromIsAbsolute = true;
		}

		File toFile = new File(to);
		if (toFile.isAbsolute()) {
			this.toIsAbsolute = true;
		}

		// Applies only when both sides are absolute, and ignores case: "/A/x" and "/a/X" are
		// rejected, while two equal relative paths pass.
		if (this.fromIsAbsolute && this.toIsAbsolute && from.equalsIgnoreCase(to)) {
			throw new Exception("Can't create FileNamePair - from and to are identical absolute paths. It makes no sense to copy onto itself. " + this);
		}

		//Get rid of leading slashes as Java tries to interpret as an absolute path
		if (!fromIsAbsolute ) {
			from = Utilities.removeLeadingSlashes(from);
		}

		if (!toIsAbsolute ) {
			to = Utilities.removeLeadingSlashes(to);
		}

		//Store the modified file names
		this.from = from;
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	/**
	 * Setters write the field directly, bypassing the constructor's checks and slash stripping.
	 */
	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public boolean isFromAbsolute() {
		return fromIsAbsolute;
	}

	public void setFromIsAbsolute(boolean fromIsAbsolute) {
		this.fromIsAbsolute = fromIsAbsolute;
	}

	public boolean isToAbsolute() {
		return toIsAbsolute;
	}

	public void setToIsAbsolute(boolean toIsAbsolute) {
		this.toIsAbsolute = toIsAbsolute;
	}

	public boolean isNoWarn() {
		return noWarn;
	}

	public void setNoWarn(boolean noWarn) {
		this.noWarn = noWarn;
	}

	public String toString() {
		String fromStr = "From: [" + from + "] " + ((fromIsAbsolute) ? "(Abs)" : "(Rel)");
		String toStr = "To: [" + to + "] " + ((toIsAbsolute) ? "(Abs)" : "(Rel)");
		return "FileNamePair - " + fromStr + " --> " + toStr; 
	}

	/**
	 * Numbers entries from 0 in iteration order; null and empty collections each get their own
	 * message.
	 */
	public static String listCollectionContents(Collection<FileNamePair> c) {
		StringBuffer sb = new StringBuffer("Collection of FileNamePair objects:\n");
		
		if (c != null) {
			if (c.size() > 0) {
				int i = 0;
				Iterator<FileNamePair> it = c.iterator();
				while(it.hasNext()) {
					FileNamePair p = it.next();
					sb.append("  " + i + "  From: [" + p.from + "]  -->  To: [" + p.to + "]\n");
					i++;
				}
			} else {
				sb.append("  Collection is empty");
			}
		} else {
			sb.append("  Collection is null");
		}
		
		return sb.toString();
	}
	
	@Override
	public int hashCode() {
		// Built from from and to only, matching equals; noWarn and the absolute flags play no
		// part.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((from == null) ? 0 : from.hashCode());
		result = prime * result + ((to == null) ? 0 : to.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FileNamePair other = (FileNamePair) obj;
		if (from == null) {
			if (other.from != null)
				return false;
		} else if (!from.equals(other.from))
			return false;
		if (to == null) {
			if (other.to != null)
				return false;
		} else if (!to.equals(other.to))
			return false;
		return true;
	}
}
