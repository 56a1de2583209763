package com.cylavel.mfm;

import com.google.common.base.Equivalence;

import java.util.Comparator;
import java.util.Objects;

/**
 * Provides normalized minimal view of an object: its code, and a human-readable name.
 */
public class CodeNamePair<T>
{
	public T code;
	/** Human readable name. */
	public String name;

	/** Compare on the {@link CodeNamePair#name}. */
	public static final Comparator<CodeNamePair<String>> NAME_COMPARATOR = new Comparator<CodeNamePair<String>>()
	{
		@Override
		public int compare(CodeNamePair<String> lhs, CodeNamePair<String> rhs)
		{
			// Throws if either name is null.
			return lhs.name.compareTo(rhs.name);
		}
	};

	/** HashCodeAndEquals based on {@link CodeNamePair#code} AND {@link CodeNamePair#name}. */
	public static final Equivalence<CodeNamePair<String>> EQUIVALENCE = new Equivalence<CodeNamePair<String>>()
	{
		@Override
		protected int doHash(CodeNamePair<String> obj)
		{
			// Mixes code and name hashes; a null code or name uses a fixed constant, so null-field
			// pairs still hash consistently with doEquivalent.
			return ((obj.code == null ? 1214325001 : obj.code.hashCode()) - 1951215297) * 2116380403
				+ (obj.name == null ? -204103845 : obj.name.hashCode());
		}

		@Override
		protected boolean doEquivalent(CodeNamePair<String> a, CodeNamePair<String> b)
		{
			return Objects.equals(a.code, b.code) && Objects.equals(a.name, b.name);
		}
	};
}
