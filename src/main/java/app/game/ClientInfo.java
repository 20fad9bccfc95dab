/*
 * Immutable bundle of one client's profile values that write serializes into a PacketWriter in a
 * fixed order, which differs from the order the fields are declared in. The constructor wraps the
 * header in a new Endpoint and copies the payload array, but stores token and data as given. write
 * never sends header or token. toString prints only the header plus a few constant lines.
 */
package app.game;

import app.dialog.DialogHelper;
import app.packet2.Endpoint;
import app.packet2.PacketWriter;
import java.io.IOException;
import java.util.Arrays;

public final class ClientInfo
{
	public final Endpoint header;
	public final byte[] token;
	public final String name;
	public final ElementType category;
	public final byte flags;
	public final byte[] payload;
	public final Avatar primary;
	public final Avatar secondary;
	public final float scale;
	public final Terrain stance;
	public final TerrainType terrain;
	public final ItemType2 mode;
	public final byte tier;
	public final int valueA;
	public final int valueB;
	public final int valueC;
	public final int count;
	public final String title;
	public final byte kind;
	public final int level;
	public final String label;
	public final int score;
	public final Skin region;
	public final byte[] data;
	public final boolean ready;
	
	/**
	 * Parameter names do not match the fields they fill. For example, badgeId goes to valueA,
	 * scoreValue to valueC, bannerId to kind, clan to label, clanRole to level, flagId to score,
	 * and mode to terrain while altId goes to mode. The loadout parameter is not stored at all.
	 */
	public ClientInfo(Endpoint header, byte[] token, Toggles loadout, String userName, ElementType userStance, byte cardLevel, byte[] userCategory, Avatar heirloomId, Avatar ultimateId, float scale, Terrain skinId, int badgeId, int borderId, byte bannerId, int scoreValue, String title, TerrainType mode, int cards, ItemType2 altId, byte colorId, String clan, int clanRole, int flagId, Skin spinnerId, byte[] data, boolean ready)
	{
		this.header = new Endpoint(header);
		this.token = token;
		this.name = userName;
		this.category = userStance;
		flags = cardLevel;
		// Arrays.copyOf means later changes to the caller's array do not change what write sends.
		// A null userCategory throws NullPointerException here.
		this.payload = Arrays.copyOf(userCategory, userCategory.length);
		this.primary = heirloomId;
		this.secondary = ultimateId;
		this.scale = scale;
		this.stance = skinId;
		this.terrain = mode;
		this.mode = altId;
		this.tier = colorId;
		this.valueA = badgeId;
		this.valueB = borderId;
		this.valueC = scoreValue;
		this.count = cards;
		this.title = title;
		this.kind = bannerId;
		this.level = clanRole;
		this.label = clan;
		this.score = flagId;
		this.region = spinnerId;
		this.data = data;
		this.ready = ready;
	}
	
	/**
	 * Any reader must consume fields in exactly this sequence. Both byte arrays go out with a
	 * single-byte length written just before their bytes, so the reader learns how many bytes
	 * follow from that prefix.
	 */
	public final void write(PacketWriter writer) throws IOException
	{
		writer.writeShort(primary.getWireId());
		writer.writeShort(secondary.getWireId());
		writer.writeScaled16(scale, 60f);
		writer.writeUTF(name);
		writer.writeByte(category.code);
		writer.writeByte(flags);
		writer.writeByte(payload.length);
		writer.write(payload);
		writer.writeByte(stance.id);
		writer.writeInt(valueA);
		writer.writeInt(valueB);
		writer.writeInt(count);
		writer.writeByte(kind);
		writer.writeInt(valueC);
		writer.writeUTF(title);
		writer.writeByte(terrain.id);
		writer.writeByte(mode.id);
		writer.writeInt(level);
		writer.writeByte(tier);
		writer.writeUTF(label);
		writer.writeInt(score);
		// The data array gets the same one-byte length prefix as payload. The ready flag is the
		// final field of the record.
		writer.writeByte(region.id);
		writer.writeByte(data.length);
		writer.write(data);
		writer.writeBoolean(ready);
	}
	
	@Override
	public final String toString()
	{
		// The output is "Client: ", then the header text, then the fixed lines "1" and "-1". The
		// last append adds an empty string, so it changes nothing.
		String result = "Client: \n";
		result = DialogHelper.concat(result, header.toString(), "\n");
		result = DialogHelper.append(result, "1\n");
		result = DialogHelper.append(result, "-1\n");
		result = DialogHelper.append(result, "");
		return result;
	}
}
