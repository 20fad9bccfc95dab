/*
 * Holds the mutable state shared by encoders: the message as ISO-8859-1 chars, a read position,
 * the codewords written so far, the symbol chosen for the current codeword count, and a requested
 * next mode (-1 when none). Encoders read through getCurrentChar, advance position themselves,
 * append through writeCodeword, and call updateSymbolInfo as the output grows.
 */
package barcode.encoder;

import java.nio.charset.StandardCharsets;

public final class EncoderContext {
   public final String message;
   public final StringBuilder codewords;
   public int position;
   public int newMode = -1;
   public int trailingSkip;
   public SymbolInfo symbolInfo;
   public ForcedShape shape;

   public EncoderContext(String text) {
      this.shape = ForcedShape.FORCE_NONE;
      byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
      StringBuilder builder = new StringBuilder(bytes.length);
      int length = bytes.length;

      for(int index = 0; index < length; ++index) {
         char c = (char)(bytes[index] & 255);
         // getBytes replaces an unmappable character with '?'. A '?' byte where the input
         // character is not '?' therefore means the input has a character outside ISO-8859-1.
         if (c == '?' && text.charAt(index) != '?') {
            throw new IllegalArgumentException("Message contains characters outside ISO-8859-1 encoding.");
         }

         builder.append(c);
      }

      this.message = builder.toString();
      // The text length is only an initial capacity hint; the codeword builder grows as needed.
      this.codewords = new StringBuilder(text.length());
   }

   public boolean hasMoreCharacters() {
      // trailingSkip removes characters at the end from encoding. With a length of 10 and a skip
      // of 2, characters stop at position 8.
      return this.position < this.message.length() - this.trailingSkip;
   }

   public void writeCodeword(char codeword) {
      this.codewords.append(codeword);
   }

   public char getCurrentChar() {
      return this.message.charAt(this.position);
   }

   public int getCodewordCount() {
      return this.codewords.length();
   }

   public void updateSymbolInfo(int count) {
      // A new symbol is looked up only when none is chosen yet or the count exceeds its data
      // capacity. The chosen symbol therefore never shrinks.
      if (this.symbolInfo == null || count > this.symbolInfo.dataCapacity) {
         this.symbolInfo = SymbolInfo.lookup(count, this.shape);
      }

   }
}
