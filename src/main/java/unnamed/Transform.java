/*
 * Wraps a micro3d AffineTrans with float-facing operations. These cover identity, multiplication,
 * rotation, scaling, translation in parent or local space, and conversion to and from a 16-float
 * row-major matrix.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;

public final class Transform {

	private AffineTrans matrix = null;

	public Transform() {
		matrix = new AffineTrans();
		matrix.setIdentity();
	}

	public Transform(Transform other) {
		matrix = new AffineTrans(other.matrix);
	}

	public final Object getNative() {
		return matrix;
	}

	public final void setIdentity() {
		// Arguments run row by row, so 4096 lands on the diagonal as 1.0 and the translation
		// column is zero.
		matrix.set(4096, 0, 0, 0, 0, 4096,
				0, 0, 0, 0, 4096, 0);
	}

	public final void multiply(Transform other) {
		matrix.mul(other.matrix);
	}

	// angles are in degrees, micro3d uses 4096 units per full turn
	public final void rotateZLocal(float angle) {
		AffineTrans trans = new AffineTrans(matrix);
		matrix.m03 = matrix.m13 = matrix.m23 = 0;
		// Unlike in rotateZ, the new rotation sits on the left and the saved copy on the right;
		// the translation terms are zeroed before the rotation is loaded.
		matrix.rotationZ((int)((angle * 11.377778f) + 0.5f));
		matrix.mul(trans);
	}

	public final void rotateX(float angle) {
		// The X angle is negated before conversion, unlike the Y and Z angles.
		angle = -angle;

		AffineTrans trans = new AffineTrans(matrix);
		matrix.setIdentity();
		matrix.rotationX((int)((angle * 11.377778f) + 0.5f));
		// The saved matrix is multiplied by the new rotation, and the product is copied back into
		// the field.
		trans.mul(matrix);
		matrix.set(trans);

	}

	public final void rotateY(float angle) {
		AffineTrans trans = new AffineTrans(matrix);
		matrix.setIdentity();
		// An angle of 90 gives 90 * 11.377778 + 0.5 = 1024.5, which truncates to 1024, a quarter
		// of 4096.
		matrix.rotationY((int)((angle * 11.377778f) + 0.5f));
		trans.mul(matrix);
		matrix.set(trans);
	}

	public final void rotateZ(float angle) {
		AffineTrans trans = new AffineTrans(matrix);
		matrix.setIdentity();
		matrix.rotationZ((int)((angle * 11.377778f) + 0.5f));
		trans.mul(matrix);
		matrix.set(trans);
	}

	public final static void scaleMatrix(AffineTrans matrix, float x, float y, float z) {
		int[] mat = new int[12];
		matrix.get(mat);

		// Each row of the 3x3 part is scaled by one factor: x for the first row, y for the second
		// and z for the third. Translation entries 3, 7 and 11 are untouched, and the results are
		// truncated.
		mat[0] = (int)(mat[0] * x);
		mat[1] = (int)(mat[1] * x);
		mat[2] = (int)(mat[2] * x);

		mat[4] = (int)(mat[4] * y);
		mat[5] = (int)(mat[5] * y);
		mat[6] = (int)(mat[6] * y);

		mat[8] = (int)(mat[8] * z);
		mat[9] = (int)(mat[9] * z);
		mat[10] = (int)(mat[10] * z);

		matrix.set(mat);
	}

	public final void scale(float x, float y, float z) {
		scaleMatrix(matrix, x, y, z);
	}

	// rotation part is 4096-based fixed point, translation is scaled by 10
	public final void setFromFloats(float[] mat) {
		int[] fixedMat = new int[12];
		// The value 0.5 becomes 2048.5 and truncates to 2048, and a translation of 1.25 becomes
		// 12.5 + 0.5 = 13.
		fixedMat[0] = (int)((mat[0] * 4096) + 0.5f);
		fixedMat[1] = (int)((mat[1] * 4096) + 0.5f);
		fixedMat[2] = (int)((mat[2] * 4096) + 0.5f);
		fixedMat[3] = (int)((mat[3] * 10) + 0.5f);
		fixedMat[4] = (int)((mat[4] * 4096) + 0.5f);
		fixedMat[5] = (int)((mat[5] * 4096) + 0.5f);
		fixedMat[6] = (int)((mat[6] * 4096) + 0.5f);
		fixedMat[7] = (int)((mat[7] * 10) + 0.5f);
		fixedMat[8] = (int)((mat[8] * 4096) + 0.5f);
		fixedMat[9] = (int)((mat[9] * 4096) + 0.5f);
		fixedMat[10] = (int)((mat[10] * 4096) + 0.5f);
		fixedMat[11] = (int)((mat[11] * 10) + 0.5f);

		matrix.set(fixedMat);
	}

	public final void copyFrom(Transform other) {
		matrix.set((AffineTrans)other.getNative());
	}

	public final void translate(float x, float y, float z) {
		// Adds the offset directly to the translation column, so the current rotation does not
		// affect it.
		matrix.m03 += (int)((x * 10) + 0.5f);
		matrix.m13 += (int)((y * 10) + 0.5f);
		matrix.m23 += (int)((z * 10) + 0.5f);
	}

	public final void translateLocal(float x, float y, float z) {
		// A translation-only matrix is multiplied onto the copy, so the offset passes through the
		// current rotation and scale.
		AffineTrans trans = new AffineTrans(matrix);
		matrix.setIdentity();
		matrix.m03 += (int)((x * 10) + 0.5f);
		matrix.m13 += (int)((y * 10) + 0.5f);
		matrix.m23 += (int)((z * 10) + 0.5f);

		trans.mul(matrix);
		matrix.set(trans);
	}

	/**
	 * mat must hold at least 16 floats, and its last row is filled as 0 0 0 1.
	 */
	public final void getFloats(float[] mat) {
		int[] fixedMat = new int[12];
		matrix.get(fixedMat);

		mat[0] = fixedMat[0] / 4096.0f;
		mat[1] = fixedMat[1] / 4096.0f;
		mat[2] = fixedMat[2] / 4096.0f;
		mat[3] = fixedMat[3] / 10.0f;
		mat[4] = fixedMat[4] / 4096.0f;
		mat[5] = fixedMat[5] / 4096.0f;
		mat[6] = fixedMat[6] / 4096.0f;
		mat[7] = fixedMat[7] / 10.0f;
		mat[8] = fixedMat[8] / 4096.0f;
		mat[9] = fixedMat[9] / 4096.0f;
		mat[10] = fixedMat[10] / 4096.0f;
		mat[11] = fixedMat[11] / 10.0f;

		mat[12] = 0;
		mat[13] = 0;
		mat[14] = 0;
		mat[15] = 1;
	}

	public final String toString() {
		float mat[] = new float[16];
		getFloats(mat);

		return "" + mat[0] + " " + mat[1] + " " + mat[2] + " " + mat[3] + "\n" + mat[4] + " "
				+ mat[5] + " " + mat[6] + " " + mat[7] + "\n" + mat[8] + " " + mat[9] + " "
				+ mat[10] + " " + mat[11] + "\n" + mat[12] + " " + mat[13] + " " + mat[14] + " "
				+ mat[15];
	}

}
