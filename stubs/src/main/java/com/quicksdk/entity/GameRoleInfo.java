// Stand-in for the channel host framework's game role entity; the adapter only passes it on.
package com.quicksdk.entity;

public class GameRoleInfo {
}
