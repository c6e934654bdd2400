package valrarix._engine30;

/**
 * GL constants the engine names that GLES20 spells differently or that ES 2.0 lacks.
 */
public interface IGlApiConstants {
	int GL_ELEMENT_ARRAY_BUFFER = 34963;
	int GL_STATIC_DRAW = 35044;
	int GL_UNSIGNED_INT = 5125;
}
