// Stand-in for the ads SDK's AdRequest, which no registry here serves: a request with nothing in it.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		/**
		 * Unlike the SDK's builder, this one takes no settings, so every request is empty.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
