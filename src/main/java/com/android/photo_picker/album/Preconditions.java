package com.android.photo_picker.album;

import java.util.Objects;

/**
 * <p>Simple static methods to be called at the start of your own methods to verify
 * correct arguments.
 */
/* package */ final class Preconditions {

	/**
	 * Ensures that an object reference passed as a parameter to the calling
	 * method is not null.
	 *
	 * @param reference an object reference
	 * @return the non-null reference that was validated
	 * @throws NullPointerException if {@code reference} is null
	 */
	/* package */ static <T> T requireNonNull(T reference) {
		// Delegates to the two-argument form with a fixed message.
		return requireNonNull(reference, "Argument must not be null");
	}

	/**
	 * Ensures that an object reference passed as a parameter to the calling
	 * method is not null.
	 *
	 * @param reference an object reference
	 * @param errorMessage the exception message to use if the check fails
	 * @return the non-null reference that was validated
	 * @throws NullPointerException if {@code reference} is null
	 */
	/* package */ static <T> T requireNonNull(T reference, String errorMessage) {
		return Objects.requireNonNull(reference, errorMessage);
	}
}
