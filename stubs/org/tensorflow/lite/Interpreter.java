/*
 * Stand-in for TensorFlow Lite's Interpreter (the served runtime runs only on Android): it
 * computes its output from one float matrix M held in the model file, in this plain form:
 * little-endian int32 rows, int32 cols, then rows*cols float32 values, row by row.
 * run(input, output) covers three uses:
 *  - int[1][N] ids    -> float[1][L]:    softmax over the sum of M's rows of the ids other than 0
 *                                         (0 is padding); M is vocab x L.
 *  - int[1][N] ids    -> float[1][N][H]: row t is M's row of id t; M is vocab x H.
 *  - float[1][N][H]   -> float[1][N][L]: row t is input row t times M; M is H x L.
 * After close() it refuses to run (IllegalStateException).
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Interpreter {

    private final int rows;
    private final int cols;
    private final float[] matrix;
    private boolean closed;

    public static class Options {

        /** The stand-in runs on the caller's thread; the count is not used. */
        public Options setNumThreads(int numThreads) {
            return this;
        }
    }

    public Interpreter(ByteBuffer model, Options options) {
        // Reads a plain matrix from any ByteBuffer, heap or direct. TensorFlow Lite's Interpreter
        // instead needs a FlatBuffer model in a direct ByteBuffer of native order or in a
        // MappedByteBuffer, and otherwise throws IllegalArgumentException.
        ByteBuffer buffer = model.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        buffer.rewind();
        rows = buffer.getInt();
        cols = buffer.getInt();
        if (rows <= 0 || cols <= 0 || buffer.remaining() < 4L * rows * cols) {
            throw new IllegalArgumentException("Model file does not hold a " + rows + "x" + cols + " matrix");
        }
        matrix = new float[rows * cols];
        buffer.asFloatBuffer().get(matrix);
    }

    public void run(Object input, Object output) {
        if (closed) {
            throw new IllegalStateException("Interpreter has been closed");
        }
        if (input instanceof int[][] && output instanceof float[][]) {
            // Only batch entry 0 of the input and output arrays is read or filled, whatever the
            // batch size. The library's Interpreter checks the whole arrays against the model's
            // tensor shapes.
            classify(((int[][]) input)[0], ((float[][]) output)[0]);
        } else if (input instanceof int[][] && output instanceof float[][][]) {
            int[] ids = ((int[][]) input)[0];
            float[][] out = ((float[][][]) output)[0];
            for (int t = 0; t < Math.min(ids.length, out.length); t++) {
                checkWidth(out[t].length);
                System.arraycopy(matrix, row(ids[t]) * cols, out[t], 0, cols);
            }
        } else if (input instanceof float[][][] && output instanceof float[][][]) {
            float[][] in = ((float[][][]) input)[0];
            float[][] out = ((float[][][]) output)[0];
            for (int t = 0; t < Math.min(in.length, out.length); t++) {
                if (in[t].length != rows) {
                    throw new IllegalArgumentException("Input width " + in[t].length + ", model expects " + rows);
                }
                checkWidth(out[t].length);
                for (int j = 0; j < cols; j++) {
                    float sum = 0;
                    for (int k = 0; k < rows; k++) {
                        sum += in[t][k] * matrix[k * cols + j];
                    }
                    out[t][j] = sum;
                }
            }
        } else {
            throw new IllegalArgumentException("Unsupported input/output shapes");
        }
    }

    public void close() {
        closed = true;
    }

    private void classify(int[] ids, float[] out) {
        checkWidth(out.length);
        float[] sum = new float[cols];
        for (int id : ids) {
            if (id != 0) {
                for (int j = 0; j < cols; j++) {
                    sum[j] += matrix[row(id) * cols + j];
                }
            }
        }
        float max = Float.NEGATIVE_INFINITY;
        for (float v : sum) {
            max = Math.max(max, v);
        }
        float total = 0;
        for (int j = 0; j < cols; j++) {
            out[j] = (float) Math.exp(sum[j] - max);
            total += out[j];
        }
        for (int j = 0; j < cols; j++) {
            out[j] /= total;
        }
    }

    private int row(int id) {
        if (id < 0 || id >= rows) {
            throw new IllegalArgumentException("Id " + id + " outside the model's " + rows + " rows");
        }
        return id;
    }

    private void checkWidth(int width) {
        if (width != cols) {
            throw new IllegalArgumentException("Output width " + width + ", model gives " + cols);
        }
    }
}
