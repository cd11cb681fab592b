/*
 * Chooses a marker by token type code, reusing three shared instances, as none of the markers
 * holds state.
 */
package com.sysazo.config.core.documents.javalexer.tokenizers.java8.lexical.markers;

public class TokenMarkerProvider implements ITokenMarkerProvider
{

	private final ITokenMarker defaultMarker;
	private final ITokenMarker keywordMarker;
	private final ITokenMarker commentMarker;

	public TokenMarkerProvider()
	{
		this.defaultMarker = new NonMarker();
		this.keywordMarker = new KeywordMarker();
		this.commentMarker = new CommentMarker();
	}

	@Override
	public ITokenMarker getMarker(int tokenType)
	{
		// Codes 1 to 50 get the keyword marker, 106 and 107 the comment marker, all others the
		// unchanged-token marker.
		if(1 <= tokenType && tokenType <= 50)
		{
			return this.keywordMarker;
		}

		if(106 == tokenType || 107 == tokenType)
		{
			return this.commentMarker;
		}

		return this.defaultMarker;
	}
}
