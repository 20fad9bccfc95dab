/*
 * Mutable record of one sprite's start, velocity, rotation, scale, alpha, frame, timer, count and
 * kind.
 */
package software.torrozo.nebulous.views;

public class SpriteInstance
{
    float startX;
    float startY;
    float velocityX;
    float velocityY;
    float angle;
    float spin;
    float scale;
    float alpha;
    int frame;
    float timer;
    int count;
    SpriteKind kind;
}
