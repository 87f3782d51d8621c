/*
 * Computes single-sided amplitude spectra of real sample arrays with JTransforms, returning n/2
 * values where slot k is the magnitude of bin k. fftC2C, fftC2C2, fftC2C2Murat and fftC2C2Old pad
 * the samples to interleaved complex form and scale by 2/n; the fftC2C2 variants also apply a
 * constant gain from WindowingUtils, either to the spectrum or to the samples before the
 * transform. fftC2C3 uses the real-input transform instead. The class has no fields, and each call
 * builds its own transform and buffers.
 */
package com.lordalio.sysitems.utils;

import com.lordalio.readings.utils.WindowingUtils;

import org.jtransforms.fft.DoubleFFT_1D;

public class FftC2C {

    /**
     * Converts a real signal into an interleaved complex array
     * (real, imaginary) with all imaginary parts set to zero.
     *
     * @param real
     * @return
     */
    private static double[] toComplex(double[] real) {
        int n = real.length;
        // The output has 2n doubles: real parts at even indexes and imaginary parts at odd ones,
        // the layout complexForward expects.
        double[] comp = new double[n * 2];
        for (int i = 0; i < n; ++i) {
            comp[2 * i] = real[i];
            comp[2 * i + 1] = 0;
        }
        return comp;
    }

    /**
     * Amplitude spectrum with no extra gain. For n=8 the interleaved array holds 16 doubles, and
     * the loop visits i=0, 2, 4, 6, which are bins 0 to 3, writing 2*|X[k]|/8 into fft2[0..3].
     * Only the lower half is kept, since for real input it mirrors the upper half.
     */
    public double[] fftC2C(double[] numericData) {
        DoubleFFT_1D fftDo = new DoubleFFT_1D(numericData.length);
        double[] fft = new double[numericData.length * 2];
        double[] numericDataComplex = toComplex(numericData);
        System.arraycopy(numericDataComplex, 0, fft, 0, numericDataComplex.length);
        // complexForward transforms fft in place; numericDataComplex itself is left unchanged.
        fftDo.complexForward(fft); // compute FFT

        // oddCoef trims the loop bound for odd n. For n=5 the complex array has 10 doubles and the
        // bound is (10-1)/2=4, so i=0 and i=2 cover bins 0 and 1, which fills the two slots of
        // fft2.
        int oddCoef = 0;
        if (numericData.length % 2 != 0) {
            oddCoef = 1;
        }

        // n/2 rounds down, so n=5 keeps two bins and n=1 returns an empty array.
        double[] fft2 = new double[numericData.length / 2];
        int index = 0;
        for (int i = 0; i < (fft.length - oddCoef) / 2; i += 2) {
            // A cosine of amplitude A that falls exactly on bin k>0 gives |X[k]|=A*n/2, so the 2/n
            // factor returns A. Bin 0 gets twice the signal's mean.
            fft2[index] = 2 * Math.sqrt(Math.abs(fft[i]) * Math.abs(fft[i]) + Math.abs(fft[i + 1]) * Math.abs(fft[i + 1])) / (numericData.length);
            index++;
            // Stops writing once fft2 is full, which keeps index inside the array.
            if (index >= fft2.length) {
                break;
            }
        }
        // For even n the last slot (n-1)/2 = n/2-1 is rewritten from bin n/2-1 scaled by 2/n; n=8
        // writes slot 3 from fft[6] and fft[7].
        if (numericData.length % 2 == 0) {
            fft2[(numericData.length - 1) / 2] = 2 * Math.sqrt(Math.abs(fft[numericData.length - 2]) * Math.abs(fft[numericData.length - 2]) + Math.abs(fft[numericData.length - 1]) * Math.abs(fft[numericData.length - 1])) / numericData.length;
        }

        return fft2;
    }

    /**
     * Produces the same spectrum as fftC2C, then passes it through doTheWindowLoop. That step
     * multiplies every slot by sqrt(2)/2 times the coherent power gain coefficient.
     * numericDataComplex.length/2. equals n, so the scale is again 2/n.
     */
    public double[] fftC2C2(double[] numericData, double m_amplification) {
        DoubleFFT_1D fftDo = new DoubleFFT_1D(numericData.length);
        double[] numericDataComplex = toComplex(numericData);
        // complexForward overwrites numericDataComplex, so fft below is the same array, not a
        // copy.
        fftDo.complexForward(numericDataComplex); // compute FFT

        double[] fft = numericDataComplex;

        int oddCoef = 0;
        if (numericData.length % 2 != 0) {
            oddCoef = 1;
        }
        double[] windowWave = WindowingUtils.make_Window_Wave(1 + numericData.length / 2);

        double[] fft2 = new double[numericData.length / 2];
        int index = 0;
        for (int i = 0; i < (fft.length - oddCoef) / 2; i += 2) {
            //fft2[index] is your Fourier transform coefficient
            //Need to multiply intensity by 2, and divide by half the windowing period.
            double value = 2 * Math.sqrt(Math.abs(fft[i]) * Math.abs(fft[i]) + Math.abs(fft[i + 1]) * Math.abs(fft[i + 1]))
                    / (numericDataComplex.length / 2.);
            fft2[index] = value;
            index++;
            if (index >= fft2.length) {
                break;
            }
        }
        // For even n, rewrites the last slot from bin n/2-1 with the same 2/n scale the loop uses.
        if (numericData.length % 2 == 0) {
            fft2[(numericData.length - 1) / 2] = 2 * Math.sqrt(Math.abs(fft[numericData.length - 2]) * Math.abs(fft[numericData.length - 2]) + Math.abs(fft[numericData.length - 1]) * Math.abs(fft[numericData.length - 1])) / numericData.length;
        }

        fft2 = doTheWindowLoop(fft2);

        return fft2;
    }

    /**
     * Applies the constant gain to the time samples before the transform rather than to the
     * spectrum. Because the gain is one multiplier and the FFT is linear, the magnitudes differ
     * from fftC2C's only by that factor, apart from the first four slots, which are cleared
     * afterwards. doTheWindowLoop returns a new array, so the caller's samples are untouched.
     */
    public double[] fftC2C2Murat(double[] numericDataParam, double m_amplification) {
        DoubleFFT_1D fftDo = new DoubleFFT_1D(numericDataParam.length);

        double[] numericData = doTheWindowLoop(numericDataParam);
        double[] numericDataComplex = toComplex(numericData);
        fftDo.complexForward(numericDataComplex); // compute FFT

        double[] fft = numericDataComplex;

        int oddCoef = 0;
        if (numericDataParam.length % 2 != 0) {
            oddCoef = 1;
        }

        // numericData has the same length as numericDataParam, so there are n/2 slots as in the
        // other variants.
        double[] fft2 = new double[numericData.length / 2];
        int index = 0;
        for (int i = 0; i < (fft.length - oddCoef) / 2; i += 2) {
            //fft2[index] is your Fourier transform coefficient
            //Need to multiply intensity by 2, and divide by half the windowing period.
            double value = 2 * Math.sqrt(Math.abs(fft[i]) * Math.abs(fft[i]) + Math.abs(fft[i + 1]) * Math.abs(fft[i + 1]))
                    / (numericDataComplex.length / 2.);
            fft2[index] = value;
            index++;
            if (index >= fft2.length) {
                break;
            }
        }
        if (numericData.length % 2 == 0) {
            fft2[(numericData.length - 1) / 2] = 2 * Math.sqrt(Math.abs(fft[numericData.length - 2]) * Math.abs(fft[numericData.length - 2]) + Math.abs(fft[numericData.length - 1]) * Math.abs(fft[numericData.length - 1])) / numericData.length;
        }

        // Clears slots 0 to 3, which are DC and the three lowest bins. Any n of 9 or less has at
        // most four slots, so the result is all zeros.
        if (fft2.length > 0) {
            fft2[0] = 0.;
        }
        if (fft2.length > 1) {
            fft2[1] = 0.;
        }
        if (fft2.length > 2) {
            fft2[2] = 0.;
        }
        if (fft2.length > 3) {
            fft2[3] = 0.;
        }
        return fft2;
    }

    /**
     * Performs the same steps as fftC2C2, in the same order, and returns the same values for the
     * same input.
     */
    public double[] fftC2C2Old(double[] numericData, double m_amplification) {
        DoubleFFT_1D fftDo = new DoubleFFT_1D(numericData.length);

        double[] numericDataComplex = toComplex(numericData);
        fftDo.complexForward(numericDataComplex); // compute FFT

        double[] fft = numericDataComplex;

        int oddCoef = 0;
        if (numericData.length % 2 != 0) {
            oddCoef = 1;
        }
        double[] windowWave = WindowingUtils.make_Window_Wave(1 + numericData.length / 2);

        double[] fft2 = new double[numericData.length / 2];
        int index = 0;
        for (int i = 0; i < (fft.length - oddCoef) / 2; i += 2) {
            //fft2[index] is your Fourier transform coefficient
            //Need to multiply intensity by 2, and divide by half the windowing period.
            double value = 2 * Math.sqrt(Math.abs(fft[i]) * Math.abs(fft[i]) + Math.abs(fft[i + 1]) * Math.abs(fft[i + 1]))
                    / (numericDataComplex.length / 2.);
            fft2[index] = value;
            index++;
            if (index >= fft2.length) {
                break;
            }
        }
        if (numericData.length % 2 == 0) {
            fft2[(numericData.length - 1) / 2] = 2 * Math.sqrt(Math.abs(fft[numericData.length - 2]) * Math.abs(fft[numericData.length - 2]) + Math.abs(fft[numericData.length - 1]) * Math.abs(fft[numericData.length - 1])) / numericData.length;
        }

        fft2 = doTheWindowLoop(fft2);

        return fft2;
    }

    /**
     * Works in place: clears slots 0 to 3, then multiplies every slot by sqrt(2)/2 times coefs[0],
     * so the cleared slots stay zero. Nothing is returned; the caller sees only the changed array.
     */
    private void doTheLoopAfterWithComments(double[] fft2) {
        double maxY = 0.0;
        if (fft2.length > 0) {
            fft2[0] = 0.;
        }
        if (fft2.length > 1) {
            fft2[1] = 0.;
        }
        if (fft2.length > 2) {
            fft2[2] = 0.;
        }
        if (fft2.length > 3) {
            fft2[3] = 0.;
        }

        double[] coefs = WindowingUtils.make_CPG_and_ENBW_Coef();
        double m_cpgCoef = coefs[0];
        double m_enbwCoef = coefs[1];

        // scales each coefficient by sqrt(2)/2 and the coherent power gain
        for (int i = 0; i < fft2.length; i++) {
            double _YValueDerivated;
            double _YNextValueDerivated = 0.0;

            _YValueDerivated = fft2[i];
            if (i < fft2.length - 1) {
                _YNextValueDerivated = fft2[i + 1];
                _YNextValueDerivated *= Math.sqrt(2) / 2;
                _YNextValueDerivated *= m_cpgCoef;
            }

            _YValueDerivated *= Math.sqrt(2) / 2;
            _YValueDerivated *= m_cpgCoef;
            fft2[i] = _YValueDerivated;

            if (_YValueDerivated > maxY) {
                maxY = _YValueDerivated;
            }
        }

    }

    /**
     * Returns a new array and leaves the input as it is. The loop writes every index of nd, so the
     * result is the input scaled by one constant, sqrt(2)/2 (about 0.7071) times coefs[0] from
     * make_CPG_and_ENBW_Coef. An input of length 0 gives an empty array.
     */
    private double[] doTheWindowLoop(double[] numericData) {
        double[] nd = new double[numericData.length];

        if (numericData.length > 0) {
            nd[0] = 0.;
        }
        if (numericData.length > 1) {
            nd[1] = 0.;
        }
        if (numericData.length > 2) {
            nd[2] = 0.;
        }
        if (numericData.length > 3) {
            nd[3] = 0.;
        }

        double[] coefs = WindowingUtils.make_CPG_and_ENBW_Coef();
        double m_cpgCoef = coefs[0];

        // scales each value by sqrt(2)/2 and the coherent power gain
        for (int i = 0; i < nd.length; i++) {
            double _YValueDerivated;
            _YValueDerivated = numericData[i];
            _YValueDerivated *= Math.sqrt(2) / 2;
            _YValueDerivated *= m_cpgCoef;
            nd[i] = _YValueDerivated;
        }
        return nd;
    }

    /**
     * realForward transforms the whole signal in a copy, so the caller's samples are left
     * unchanged.
     */
    public double[] fftC2C3(double[] numericData, double m_amplification) {
        DoubleFFT_1D fftDo = new DoubleFFT_1D(numericData.length);
        double[] fft = numericData.clone();
        fftDo.realForward(fft);

        int oddCoef = 0;
        if (numericData.length % 2 != 0) {
            oddCoef = 1;
        }

        // n/2 rounds down: n=9 gives 4 slots, which read fft up to index 7, inside the 9-element
        // array.
        double[] fft2 = new double[numericData.length / 2];
        // Magnitude of bin i, real part at 2i and imaginary part at 2i+1, times 4/(n/2); n=16 gives
        // a factor of 0.5. Bin 0 has no imaginary part: realForward keeps another value in fft[1].
        for (int i = 0; i < fft2.length; i++) {
            double im = (i == 0) ? 0 : fft[2 * i + 1];
            // Dividing by fft2.length rather than by n makes the factor 8/n for even n. For odd n
            // it differs: n=9 divides by 4, giving a factor of exactly 1.
            fft2[i] = Math.sqrt(fft[2 * i] * fft[2 * i] + im * im) / fft2.length * 4.0;
        }

        return fft2;
    }
}
