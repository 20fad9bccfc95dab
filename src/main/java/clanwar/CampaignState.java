package clanwar;

public enum CampaignState {
}
