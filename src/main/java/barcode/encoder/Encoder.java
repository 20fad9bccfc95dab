/*
 * Contract for one encoding step, which reads characters from a shared EncoderContext and appends
 * codewords to it.
 */
package barcode.encoder;

public interface Encoder {
   void encode(EncoderContext context);
}
