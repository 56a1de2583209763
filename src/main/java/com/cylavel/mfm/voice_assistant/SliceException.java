/*
 * Unchecked exception type with no message or extra fields.
 */
package com.cylavel.mfm.voice_assistant;

class SliceException extends RuntimeException {
}
