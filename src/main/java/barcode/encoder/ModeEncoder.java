package barcode.encoder;

import codec.IntKey;

import encoding.EncoderBase;

public final class ModeEncoder extends EncoderBase {
   public final int mode;

   public ModeEncoder(int mode) {
      super(25);
      this.mode = mode;
   }

   @Override
   public int getTripletSize() {
      return this.mode == 0?2:3;
   }

   @Override
   public void encode(EncoderContext context) {
      if (this.mode == 1) {
         StringBuilder buffer = new StringBuilder();
         while (context.hasMoreCharacters()) {
            char c = context.getCurrentChar();
            ++context.position;
            this.encodeChar(c, buffer);
            if (buffer.length() % 3 != 0) {
               continue;
            }

            EncoderBase.writeNextTriplet(context, buffer);
            int position = context.position;
            int tripletSize = this.getTripletSize();
            // leave this mode as soon as the look-ahead picks a different one
            if (IntKey.lookAhead(context.message, position, tripletSize) != this.getTripletSize()) {
               context.newMode = 0;
               break;
            }
         }

         this.handleEnd(context, buffer);
      } else {
         super.encode(context);
      }

   }

   @Override
   public int encodeChar(char c, StringBuilder buffer) {
      switch(this.mode) {
         case 0:
            if (c == 32) {
               buffer.append('\u0003');
            } else if (c >= 48 && c <= 57) {
               buffer.append((char)(c - 48 + 4));
            } else if (c >= 97 && c <= 122) {
               buffer.append((char)(c - 97 + 14));
            } else if (c >= 32) {
               if (c >= 33 && c <= 47) {
                  buffer.append('\u0001');
                  buffer.append((char)(c - 33));
                  return 2;
               } else if (c >= 58 && c <= 64) {
                  buffer.append('\u0001');
                  buffer.append((char)(c - 58 + 15));
                  return 2;
               } else if (c >= 91 && c <= 95) {
                  buffer.append('\u0001');
                  buffer.append((char)(c - 91 + 22));
                  return 2;
               } else if (c == 96) {
                  buffer.append('\u0002');
                  buffer.append((char)(c - 96));
                  return 2;
               } else if (c >= 65 && c <= 90) {
                  buffer.append('\u0002');
                  buffer.append((char)(c - 65 + 1));
                  return 2;
               } else if (c >= 123 && c <= 127) {
                  buffer.append('\u0002');
                  buffer.append((char)(c - 123 + 27));
                  return 2;
               } else {
                  buffer.append("\u0001\u001e");
                  int shifted = this.encodeChar((char)(c - 128), buffer);
                  return 2 + shifted;
               }
            } else {
               buffer.append('\u0000');
               buffer.append(c);
               return 2;
            }

            return 1;
         default:
            if (c == 13) {
               buffer.append('\u0000');
            } else if (c == 32) {
               buffer.append('\u0003');
            } else if (c == 42) {
               buffer.append('\u0001');
            } else if (c == 62) {
               buffer.append('\u0002');
            } else if (c >= 48 && c <= 57) {
               buffer.append((char)(c - 48 + 4));
            } else {
               if (c < 65 || c > 90) {
                  IntKey.rejectCharacter(c);
                  throw null;
               }

               buffer.append((char)(c - 65 + 14));
            }

            return 1;
      }
   }

   @Override
   public void handleEnd(EncoderContext context, StringBuilder buffer) {
      if (this.mode == 1) {
         context.updateSymbolInfo(context.getCodewordCount());
         int available = context.symbolInfo.dataCapacity - context.getCodewordCount();
         context.position -= buffer.length();
         if (context.message.length() - context.trailingSkip - context.position > 1 || available > 1
                 || context.message.length() - context.trailingSkip - context.position != available) {
            context.writeCodeword('\u00fe');
         }

         if (context.newMode < 0) {
            context.newMode = 0;
         }
      } else {
         super.handleEnd(context, buffer);
      }

   }
}
