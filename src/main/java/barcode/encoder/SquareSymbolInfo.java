/*
 * Fixed symbol whose constant parameters go to SymbolInfo. Its size is 156 for up to 8 data
 * codewords and 155 otherwise, split into 10 blocks.
 */
package barcode.encoder;

public final class SquareSymbolInfo extends SymbolInfo {
   public SquareSymbolInfo() {
      super(1558, 620, 22, 22, 36, -1, 62, false);
   }

   @Override
   public int getSymbolSize(int dataCodewordCount) {
      return dataCodewordCount <= 8?156:155;
   }

   @Override
   public int getBlockCount() {
      return 10;
   }
}
