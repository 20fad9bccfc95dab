package app.bitmaps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.game.GameMode;
import app.game.StatusEffect;
import software.torrozo.nebulous.R;

/**
 * One line of the game HUD in one colour: the score and time left, the ability, team, buff, bonus
 * and debuff status, the combo count or a bonus amount. Each setter redraws only when the line or
 * its colour changes.
 */
public final class StatusLabel extends TextBitmapLoader {

   private static final class Line {
      final String text;
      final int color;

      Line(String text, int color) {
         this.text = text;
         this.color = color;
      }
   }

   public StatusLabel(Resources resources) {
      super(resources, 28.8F, Color.WHITE, Paint.Align.LEFT);
   }

   private void show(String text, int color) {
      Line current = (Line) key;
      if (current != null && current.color == color && current.text.equals(text)) {
         return;
      }
      key = new Line(text, color);
      update(key, true);
   }

   /** The score, and the time left as m:ss unless secondsLeft is negative (untimed modes). */
   public void setScore(int score, int secondsLeft, int color, long now) {
      String text = resources.getString(R.string.Score) + ": " + score;
      if (secondsLeft >= 0) {
         text += "  " + secondsLeft / 60 + ":" + (secondsLeft % 60 < 10 ? "0" : "") + secondsLeft % 60;
      }
      show(text, color);
   }

   public void setAbility(int color, StatusEffect ability) {
      show("Ability: " + (ability == StatusEffect.ABILITY_READY ? "ready"
            : ability == StatusEffect.ABILITY_CHARGING ? "charging" : "active"), color);
   }

   /** While showTeam, whether the team carries or defends and its count of target; else the team's score. */
   public void setTeamStatus(StatusEffect status, int color, int teamCount, int teamTarget, boolean showTeam,
         int teamScore, int teamIndex) {
      if (showTeam) {
         show((status == StatusEffect.TEAM_CARRYING ? "Carrying " : "Defending ") + teamCount + "/" + teamTarget, color);
      } else {
         show("Team " + (teamIndex + 1) + ": " + teamScore, color);
      }
   }

   /** The buff count of its target; in the campaign, of the level's limit. */
   public void setBuff(StatusEffect buff, int color, int count, int target, GameMode mode, int limit) {
      boolean campaign = mode == GameMode.CAMPAIGN || mode == GameMode.CAMPAIGN_2;
      show("Buff: " + count + "/" + (campaign ? limit : target), color);
   }

   public void setBonus(StatusEffect bonus, int color, int count) {
      String level = bonus == StatusEffect.BONUS_MAX ? "max" : bonus == StatusEffect.BONUS_HIGH ? "high"
            : bonus == StatusEffect.BONUS_MEDIUM ? "medium" : "low";
      show("Bonus (" + level + "): " + count, color);
   }

   public void setDebuff(StatusEffect debuff, int color, int count) {
      show((debuff == StatusEffect.DEBUFF_STRONG ? "Strong debuff: " : "Debuff: ") + count, color);
   }

   /** The combo count. */
   public void setValues(int combo, int color) {
      show("x" + combo, color);
   }

   /** A bonus amount, in white. */
   public void setAmount(int amount) {
      show("+" + amount, Color.WHITE);
   }

   @Override
   public Bitmap render(Object key) {
      Line line = (Line) key;
      if (line == null) {
         return null;
      }
      if (bitmap == null) {
         bitmap = Bitmap.createBitmap(512, 32, Bitmap.Config.ARGB_8888);
         canvas = new Canvas(bitmap);
      }
      bitmap.eraseColor(0);
      paint.setColor(line.color);
      canvas.drawText(line.text, 0.0F, 0.8F * bitmap.getHeight(), paint);
      return bitmap;
   }
}
