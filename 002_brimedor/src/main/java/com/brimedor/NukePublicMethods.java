package com.brimedor;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Static chat-filter helpers. Each call reads the filter lists and settings from NukeChat's static
 * fields.
 */
public class NukePublicMethods {

	public static boolean checkForSwear(String string) {
		//codes for checking for swear words
				List<String> blacklist = NukeChat.blacklist;
				List<String> whitelist = NukeChat.whitelist;
				// The text is lowercased first, so a blacklist entry matches only if it is stored
				// in lowercase.
				string = string.toLowerCase();
				for(String blockedWords : blacklist) {
					if(string.contains(blockedWords)) {
						//the blacklist works now you just gotta see if its whitelisted
						if(containsNonNull(whitelist)) {
							// The whitelisted words are taken out, so the blacklisted word counts
							// only where it stands outside all of them.
							String unwhitelisted = string;
							for(String unblockedWords : whitelist) {
								if(string.contains(unblockedWords)) {
									unwhitelisted = unwhitelisted.replace(unblockedWords, "");
								} 
								
							}
							if(unwhitelisted.contains(blockedWords))
								return true;				
						} 
						else
							return true;
					}
				}
				return false;
	}

		public static boolean checkForCaps(String string) {
			//codes for caps and symbols
					int amountOfCaps = 0;
					int amountOfSymbol = 0;
					double percentageCaps;
					double percentageSymbol;
					for (int i = 0; i < string.length(); i++) {
						int value = string.charAt(i);
						if ((value >= 'A') && (value <= 'Z'))
							amountOfCaps++;
						// Codes 33 to 64 run from '!' to '@', so digits count as symbols.
						if((value >= 33) && (value <= 64)) {
							amountOfSymbol++;
						}
					}
					// On an empty string 0/0 gives NaN, both tests are false and the result is
					// false. For "HELLO there " it is 5/12, about 0.42, so not caps.
					percentageCaps = (double) amountOfCaps / string.length();
					if (percentageCaps > 0.55) {
						return true;
					}
					percentageSymbol = (double) amountOfSymbol / string.length();
					if(percentageSymbol > 0.55) {
						return true;
					}
					return false;
					
				}
		
			public static boolean checkForAdvertisement(String string) {
				//codes for advertising
				if(!matchIp(string)) {
					if(!matchDomain(string)) {
						return false;
					}
					return true;
				}
				return true;
				
			}
			public static boolean checkForURL(String string) {
				//codes for URLs
				if(matchURL(string)) {
					return true;
				}
				return false;
				
			}
		
			
			// true if the list holds at least one non-null element
			public static Boolean containsNonNull(List<String> list) {
			    if(list != null) {
			        for(Object elem : list) {
			            if(elem != null) {
  							return true;
			            }
			        }
			        return false;
			    }
			    return false;
			}
			public static boolean matchIp(String string) {
				String ipPattern = "\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b";
				Pattern pattern = Pattern.compile(ipPattern);
				Matcher matcher = pattern.matcher(string);
				if(matcher.find()){
					return true;
				}
				return false;
			}
			public static boolean matchDomain(String string) {
				String domainPattern = "\\w([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,4}\\w";
				Pattern pattern = Pattern.compile(domainPattern);
				Matcher matcher = pattern.matcher(string);
				if(matcher.find()){
					return true;
				}
				return false;
			}
			public static boolean matchURL(String string) {
				// A URL here has a scheme and an authority, as in "http://example.com".
				String domainPattern = "(([^:/?#]+):)(//([^/?#]*))([^?#]*)(\\?([^#]*))?(#(.*))?";
				Pattern pattern = Pattern.compile(domainPattern);
				Matcher matcher = pattern.matcher(string);
				if(matcher.find()){
					return true;
				}
				return false;
			}
			public static String replaceSwearWord(String string) {
				//Case insensitivities
		        List<String> blacklist = NukeChat.blacklist;
				for(String blockedword : blacklist) {
					// Blacklist entries are compiled as regular expressions. Each match, in any
					// case, is found, and every literal copy of that matched text is starred.
					final Pattern patternOfBlockedWord = Pattern.compile(blockedword, Pattern.CASE_INSENSITIVE);
					Matcher m = patternOfBlockedWord.matcher(string);
					while (m.find()) {
					  String goingToBeReplaced = m.group();
					  char[] chars = new char[goingToBeReplaced.length()];
					  Arrays.fill(chars, '*');
					  String replacement = new String(chars);
					  string = string.replace(goingToBeReplaced, replacement);
					}
				}
				return string;
				
			}
			public static String reduceCapsMessage(String string) {
			 return string.toLowerCase();
		 }
			public static String replacePeriodsMessage(String string) {
				 // Every period is removed, so "a.com" becomes "acom".
				 return string.replace(".", "");
			 }
			public static boolean isInRange(Player sender, Player other, int dist) {
				Player pReciever = other.getPlayer();
				if(!sender.getWorld().equals(pReciever.getWorld())) {
					return false;
				}
				// Squared distances avoid a square root, so dist 10 means distanceSquared <= 100.
				if(sender.getLocation().distanceSquared(pReciever.getLocation()) <= (dist * dist)) {
					return true;
				}
				return false;
	}
			
			// Sets the display name to the nickname, with '&' codes translated, or else the name.
			public static String setPlayerDisplayName(Player player) {
				String displayName = player.getName();
				if(NukeChat.nicknamedata.containsKey(displayName)) {
					displayName = ChatColor.translateAlternateColorCodes('&', NukeChat.nicknamedata.get(displayName));
				}
				player.setDisplayName(displayName);
				return displayName;
			}

			public static String removeColorCodes(String string) {
				List<String> removedcolorcodes = NukeChat.colorcodes;
				for(String codes : removedcolorcodes) {
					if(string.contains(codes)) {
						// replaceAll reads each color code as a regular expression.
						string = string.replaceAll(codes, "");
					}
				}
				return string;
			}
			
}
