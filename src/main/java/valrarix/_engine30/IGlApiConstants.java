package valrarix._engine30;

/**
 * GL constants of the engine's index buffers, under the names and values GLES20 gives them.
 */
public interface IGlApiConstants {
	/**
	 * These go to GL unchanged, so each must equal the GLES20 value of its name.
	 */
	int GL_ELEMENT_ARRAY_BUFFER = 34963;
	int GL_STATIC_DRAW = 35044;
	int GL_UNSIGNED_INT = 5125;
}
